package org.wso2.am.choreo.extensions.core;

/**
 * A client ID and the scopes configured for it.
 */
public class ChoreoServiceProvider {

    private final String clientId;
    private final String[] scopes;

    public ChoreoServiceProvider(String clientId, String[] scopes) {

        this.clientId = clientId;
        this.scopes = scopes;
    }

    public String getClientId() {

        return clientId;
    }

    public String[] getScopes() {

        return scopes;
    }
}
