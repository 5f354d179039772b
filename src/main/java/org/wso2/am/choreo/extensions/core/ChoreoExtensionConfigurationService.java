package org.wso2.am.choreo.extensions.core;

/**
 * Gives the Choreo extension configuration, null when there is none.
 */
public interface ChoreoExtensionConfigurationService {

    ChoreoExtensionConfiguration getChoreoExtensionConfiguration();
}
