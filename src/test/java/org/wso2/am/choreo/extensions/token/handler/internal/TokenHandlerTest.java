package org.wso2.am.choreo.extensions.token.handler.internal;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import io.grpc.Server;
import io.grpc.ServerBuilder;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.wso2.am.choreo.extensions.core.internal.ChoreoExtensionConfigurationComponent;
import org.wso2.am.choreo.extensions.stubs.UserServiceStandIn;
import org.wso2.am.choreo.extensions.token.handler.ChoreoScopeIssuer;
import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.authz.OAuthAuthzReqMessageContext;
import org.wso2.carbon.identity.oauth2.token.AuthorizedUser;
import org.wso2.carbon.identity.oauth2.token.OAuth2AccessTokenReqDTO;
import org.wso2.carbon.identity.oauth2.token.OAuthTokenReqMessageContext;
import org.wso2.carbon.identity.oauth2.validators.OAuth2TokenValidationMessageContext;
import org.wso2.carbon.identity.oauth2.validators.scope.ScopeValidator;

class TokenHandlerTest {

    @TempDir
    static Path dir;
    private static Server userService;
    private static final TokenHandlerComponent component = new TokenHandlerComponent();

    @BeforeAll
    static void startUserService() throws Exception {

        // User "u" has groups of organizations a, a and b.
        Path users = Files.writeString(dir.resolve("users"), "u a a b\n");
        // Port 0 lets the system pick a free port, which getPort later reads back to build the
        // endpoint.
        userService = ServerBuilder.forPort(0).addService(new UserServiceStandIn(users)).build().start();
    }

    // Writes the configuration file (none for null), then activates and binds the configuration component.
    private static ChoreoExtensionConfigurationComponent configure(String config) throws Exception {

        Path file = dir.resolve("config");
        // Deleting the old file first means configure(null) leaves no file, so activate returns
        // early and the configuration stays null.
        Files.deleteIfExists(file);
        if (config != null) {
            Files.writeString(file, config);
        }
        System.setProperty("choreo.extension.config", file.toString());
        ChoreoExtensionConfigurationComponent configComponent = new ChoreoExtensionConfigurationComponent();
        configComponent.activate();
        // After this binding, the first test expects ServiceReferenceHolder to return this very
        // configuration object.
        component.setChoreoExtensionConfigurationService(configComponent);
        return configComponent;
    }

    private static String tokenScope(String clientId, String subject, String... scope) throws Exception {

        OAuthTokenReqMessageContext context =
                new OAuthTokenReqMessageContext(new OAuth2AccessTokenReqDTO(clientId, scope), new AuthorizedUser(subject));
        // Every request sent through this helper must be accepted, and it returns the scope the
        // issuer left on the context, joined with spaces.
        assertTrue(new ChoreoScopeIssuer().validateScope(context));
        return String.join(" ", context.getScope());
    }

    @Test
    void activationRegistersScopeValidator() throws Exception {

        // An empty file still yields a non-null configuration, with a null endpoint and no token
        // handler section.
        assertSame(configure("").getChoreoExtensionConfiguration(),
                ServiceReferenceHolder.getInstance().getChoreoExtensionConfiguration());
        ComponentContext context = mock(ComponentContext.class);
        BundleContext bundleContext = mock(BundleContext.class);
        when(context.getBundleContext()).thenReturn(bundleContext);
        component.activate(context);
        // Expects exactly one registration of a ChoreoScopeIssuer under the ScopeValidator
        // interface, with null service properties.
        verify(bundleContext).registerService(eq(ScopeValidator.class), any(ChoreoScopeIssuer.class), isNull());
    }

    @Test
    void configuredClientGetsOrganizationScopes() throws Exception {

        configure("user.service.endpoint=localhost:" + userService.getPort()
                + "\ntoken.handler.client.c=y x z\ntoken.handler.client.d=w");
        // User u is in orgs a, a and b. The result pairs each distinct org, in order, with each of
        // c's configured scopes that was requested, in configured order. z is dropped because it
        // was not requested, and w because it is configured only for d. The plain requested scopes
        // are dropped too.
        assertEquals("urn:choreo:a:y urn:choreo:a:x urn:choreo:b:y urn:choreo:b:x", tokenScope("c", "u", "x", "y", "w"));
        component.unsetChoreoExtensionConfigurationService(null);
        assertEquals("", tokenScope("c", "unknown", "x"));
    }

    @Test
    void otherRequestsKeepTheirScope() throws Exception {

        // Without an endpoint, a lookup would fail the request.
        configure("token.handler.client.c=x");
        // Client d has no entry and a request with no subject identifier does not qualify, so both
        // keep their requested scope unchanged.
        assertEquals("x", tokenScope("d", "u", "x"));
        assertEquals("x", tokenScope("c", null, "x"));
        assertEquals("", tokenScope("c", "u"));
        // No file gives a null configuration and an empty file gives no clients, and in both cases
        // c's scope is kept.
        configure(null);
        assertEquals("x", tokenScope("c", "u", "x"));
        configure("");
        assertEquals("x", tokenScope("c", "u", "x"));
    }

    @Test
    void failedLookupFailsTheRequest() throws Exception {

        int closedPort;
        // Closing the socket frees a port that was just chosen, so a connection to it is most
        // likely refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A refused connection and an absent endpoint, which makes GrpcClient throw
        // GrpcClientException, must both surface as the same IdentityOAuth2Exception message.
        for (String endpoint : new String[] {"user.service.endpoint=localhost:" + closedPort + "\n", ""}) {
            configure(endpoint + "token.handler.client.c=x");
            assertEquals("Failed to obtain user details",
                    assertThrows(IdentityOAuth2Exception.class, () -> tokenScope("c", "u", "x")).getMessage());
        }
    }

    @Test
    void authorizationAndValidationAreAccepted() throws Exception {

        ChoreoScopeIssuer issuer = new ChoreoScopeIssuer();
        // Empty authorization and validation contexts are expected to be accepted, whatever
        // configuration earlier tests left bound.
        assertTrue(issuer.validateScope(new OAuthAuthzReqMessageContext()));
        assertTrue(issuer.validateScope(new OAuth2TokenValidationMessageContext()));
        assertEquals("choreo scope issuer", issuer.getName());
    }
}
