package org.wso2.am.choreo.extensions.core;

/**
 * Choreo extension configuration: the user service's gRPC endpoint, and the token handler section,
 * null when it has no entries.
 */
public class ChoreoExtensionConfiguration {

    private final String userServiceEndpoint;
    private final TokenHandlerConfiguration tokenHandlerConfiguration;

    public ChoreoExtensionConfiguration(String userServiceEndpoint,
                                        TokenHandlerConfiguration tokenHandlerConfiguration) {

        this.userServiceEndpoint = userServiceEndpoint;
        this.tokenHandlerConfiguration = tokenHandlerConfiguration;
    }

    public String getUserServiceEndpoint() {

        return userServiceEndpoint;
    }

    public TokenHandlerConfiguration getTokenHandlerConfiguration() {

        return tokenHandlerConfiguration;
    }
}
