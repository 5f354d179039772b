// Stand-in for the host's OAuth2 API: what the bundle and the host stand-in call.
package org.wso2.carbon.identity.oauth2.token;

public class AuthorizedUser {

    private final String authenticatedSubjectIdentifier;

    public AuthorizedUser(String authenticatedSubjectIdentifier) {

        this.authenticatedSubjectIdentifier = authenticatedSubjectIdentifier;
    }

    public String getAuthenticatedSubjectIdentifier() {

        return authenticatedSubjectIdentifier;
    }
}
