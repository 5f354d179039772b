// Stand-in for the OAuth2 server that loads the bundle: it starts Felix with the bundle jars it is given,
// then calls the ScopeValidator service for each token request read from standard input, a line each:
// <client id> <subject identifier, or - for none> [scope ...]
package org.wso2.am.choreo.extensions.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;
import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.authz.OAuthAuthzReqMessageContext;
import org.wso2.carbon.identity.oauth2.token.AuthorizedUser;
import org.wso2.carbon.identity.oauth2.token.OAuth2AccessTokenReqDTO;
import org.wso2.carbon.identity.oauth2.token.OAuthTokenReqMessageContext;
import org.wso2.carbon.identity.oauth2.validators.OAuth2TokenValidationMessageContext;
import org.wso2.carbon.identity.oauth2.validators.scope.ScopeValidator;

public class HostStandIn {

    public static void main(String[] args) throws Exception {

        Framework framework = new FrameworkFactory().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, "target/felix-cache",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
                // The packages that the bundle takes from this class path.
                Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.wso2.carbon.identity.oauth2,"
                        + "org.wso2.carbon.identity.oauth2.authz,org.wso2.carbon.identity.oauth2.token,"
                        + "org.wso2.carbon.identity.oauth2.validators,org.wso2.carbon.identity.oauth2.validators.scope,"
                        + "choreo.apis,io.grpc,org.apache.commons.logging;version=1.3.5"));
        framework.start();
        try {
            BundleContext context = framework.getBundleContext();
            for (String jar : args) {
                context.installBundle(new File(jar).toURI().toString());
            }
            for (Bundle bundle : context.getBundles()) {
                bundle.start();
            }
            ServiceTracker<ScopeValidator, ScopeValidator> tracker =
                    new ServiceTracker<>(context, ScopeValidator.class, null);
            tracker.open();
            ScopeValidator validator = tracker.waitForService(10000);
            if (validator == null) {
                throw new IllegalStateException("No ScopeValidator service was registered");
            }
            System.out.println("Scope validator: " + validator.getName());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                String[] words = line.trim().split("\\s+");
                if (words.length < 2) {
                    continue;
                }
                // Each request here holds only a client id, a subject (null when the word is "-")
                // and the requested scopes, while the real server fills its contexts with much
                // more request state.
                OAuthTokenReqMessageContext tokenContext = new OAuthTokenReqMessageContext(
                        new OAuth2AccessTokenReqDTO(words[0], Arrays.copyOfRange(words, 2, words.length)),
                        new AuthorizedUser("-".equals(words[1]) ? null : words[1]));
                try {
                    // All three checks run for every input line, with empty authorization and
                    // validation contexts, whereas the real server calls each one at its own stage
                    // of the flow.
                    System.out.println("authorization: " + validator.validateScope(new OAuthAuthzReqMessageContext())
                            + ", token: " + validator.validateScope(tokenContext)
                            + ", scope: " + String.join(" ", tokenContext.getScope())
                            + ", validation: " + validator.validateScope(new OAuth2TokenValidationMessageContext()));
                } catch (IdentityOAuth2Exception e) {
                    System.out.println("error: " + e.getMessage() + ", cause: " + e.getCause());
                }
            }
        } finally {
            framework.stop();
            framework.waitForStop(10000);
        }
    }
}
