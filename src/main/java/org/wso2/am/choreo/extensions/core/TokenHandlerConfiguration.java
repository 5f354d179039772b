package org.wso2.am.choreo.extensions.core;

import java.util.List;

/**
 * The service providers whose token requests get Choreo scopes.
 */
public class TokenHandlerConfiguration {

    private final List<ChoreoServiceProvider> choreoSpList;

    public TokenHandlerConfiguration(List<ChoreoServiceProvider> choreoSpList) {

        this.choreoSpList = choreoSpList;
    }

    public List<ChoreoServiceProvider> getChoreoSpList() {

        return choreoSpList;
    }
}
