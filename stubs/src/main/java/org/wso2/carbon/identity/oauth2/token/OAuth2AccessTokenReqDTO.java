// Stand-in for the host's OAuth2 API: what the bundle and the host stand-in call.
package org.wso2.carbon.identity.oauth2.token;

public class OAuth2AccessTokenReqDTO {

    private final String clientId;
    private final String[] scope;

    public OAuth2AccessTokenReqDTO(String clientId, String[] scope) {

        this.clientId = clientId;
        this.scope = scope;
    }

    public String getClientId() {

        return clientId;
    }

    public String[] getScope() {

        return scope;
    }
}
