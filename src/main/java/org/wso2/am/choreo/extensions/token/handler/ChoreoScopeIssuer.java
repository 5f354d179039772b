/*
 * During token issuance, replaces the requested scopes with organisation-qualified scopes looked
 * up for the authenticated user. Only the token-request overload does any work. Like the
 * authorization and validation overloads, it returns true, so this validator never rejects a
 * request: it only rewrites scopes or throws. Its configuration comes through the static
 * utilities, which read the holder that the component's service binding fills.
 */
package org.wso2.am.choreo.extensions.token.handler;

import io.grpc.StatusRuntimeException;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.am.choreo.extensions.token.handler.utils.ChoreoScopeIssuerUtils;
import org.wso2.am.choreo.extensions.token.handler.utils.GrpcClientException;
import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.authz.OAuthAuthzReqMessageContext;
import org.wso2.carbon.identity.oauth2.token.OAuthTokenReqMessageContext;
import org.wso2.carbon.identity.oauth2.validators.OAuth2TokenValidationMessageContext;
import org.wso2.carbon.identity.oauth2.validators.scope.ScopeValidator;

public class ChoreoScopeIssuer implements ScopeValidator {

    private static final Log log = LogFactory.getLog(ChoreoScopeIssuer.class);

    @Override
    public boolean validateScope(OAuthAuthzReqMessageContext oAuthAuthzReqMessageContext) throws IdentityOAuth2Exception {

        return true;
    }

    @Override
    public boolean validateScope(OAuthTokenReqMessageContext oAuthTokenReqMessageContext) throws IdentityOAuth2Exception {

        if (log.isDebugEnabled()) {
            log.debug("Validating scope with Choreo Scope Issuer");
        }
        // Without a bound configuration, the request's scopes are left untouched.
        if (ChoreoScopeIssuerUtils.isConfigsSet()) {
            String clientId = oAuthTokenReqMessageContext.getOauth2AccessTokenReqDTO().getClientId();
            String idpUserId = oAuthTokenReqMessageContext.getAuthorizedUser().getAuthenticatedSubjectIdentifier();
            // Scopes are rewritten only for users with a subject identifier whose client ID
            // appears in the configured service provider list; other clients keep their requested
            // scopes.
            if (idpUserId != null && ChoreoScopeIssuerUtils.isClientIdMatching(clientId)) {
                try {
                    String[] requestedScopes = oAuthTokenReqMessageContext.getOauth2AccessTokenReqDTO().getScope();
                    // An empty request skips the remote group lookup and leaves the context's
                    // scope unchanged.
                    if (requestedScopes.length == 0) {
                        return true;
                    }
                    // getScopes pairs each of the user's groups with the client's configured
                    // scopes. With requested read, configured read and write, and groups in orgs A
                    // and B, the result is urn:choreo:A:read and urn:choreo:B:read.
                    List<String> choreoPortalScopeList =
                            Arrays.asList(ChoreoScopeIssuerUtils.getScopes(idpUserId, clientId, requestedScopes));
                    if (log.isDebugEnabled()) {
                        log.debug("Requested scope list: " + String.join(", ", requestedScopes));
                        log.debug("Generated choreo portal scope list: "
                                + String.join(", ", choreoPortalScopeList));
                    }
                    // The computed list replaces the context's scopes, so requested scopes absent
                    // from the client configuration are dropped.
                    oAuthTokenReqMessageContext.setScope(choreoPortalScopeList.toArray(new String[0]));
                } catch (StatusRuntimeException | GrpcClientException e) {
                    // gRPC failures become an OAuth2 exception, so the token request fails rather
                    // than receiving the unmodified scopes.
                    throw new IdentityOAuth2Exception("Failed to obtain user details", e);
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Choreo extension configuration is not set!");
            }
        }
        return true;
    }

    @Override
    public boolean validateScope(OAuth2TokenValidationMessageContext oAuth2TokenValidationMessageContext)
            throws IdentityOAuth2Exception {

        return true;
    }

    @Override
    public String getName() {

        return "choreo scope issuer";
    }
}
