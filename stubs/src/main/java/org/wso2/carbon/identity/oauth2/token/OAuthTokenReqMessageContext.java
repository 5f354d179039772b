// Stand-in for the host's OAuth2 API: what the bundle and the host stand-in call.
package org.wso2.carbon.identity.oauth2.token;

public class OAuthTokenReqMessageContext {

    private final OAuth2AccessTokenReqDTO oauth2AccessTokenReqDTO;
    private final AuthorizedUser authorizedUser;
    private String[] scope;

    /**
     * Scope starts as the requested scopes; the real constructor takes only the request DTO.
     */
    public OAuthTokenReqMessageContext(OAuth2AccessTokenReqDTO oauth2AccessTokenReqDTO, AuthorizedUser authorizedUser) {

        this.oauth2AccessTokenReqDTO = oauth2AccessTokenReqDTO;
        this.authorizedUser = authorizedUser;
        this.scope = oauth2AccessTokenReqDTO.getScope();
    }

    public OAuth2AccessTokenReqDTO getOauth2AccessTokenReqDTO() {

        return oauth2AccessTokenReqDTO;
    }

    public AuthorizedUser getAuthorizedUser() {

        return authorizedUser;
    }

    public String[] getScope() {

        return scope;
    }

    public void setScope(String[] scope) {

        this.scope = scope;
    }
}
