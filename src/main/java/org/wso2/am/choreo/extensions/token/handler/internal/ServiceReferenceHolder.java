/*
 * A process-wide singleton that hands the configuration service bound by the OSGi component to the
 * static scope utilities.
 */
package org.wso2.am.choreo.extensions.token.handler.internal;

import org.wso2.am.choreo.extensions.core.ChoreoExtensionConfiguration;
import org.wso2.am.choreo.extensions.core.ChoreoExtensionConfigurationService;

public class ServiceReferenceHolder {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static ServiceReferenceHolder instance = new ServiceReferenceHolder();
    private ChoreoExtensionConfigurationService choreoExtensionConfigurationService;
    private ChoreoExtensionConfiguration choreoExtensionConfiguration;

    private ServiceReferenceHolder() {}

    public static ServiceReferenceHolder getInstance() {

        return instance;
    }

    public ChoreoExtensionConfigurationService getChoreoExtensionConfigurationService() {

        return choreoExtensionConfigurationService;
    }

    public void setChoreoExtensionConfigurationService(ChoreoExtensionConfigurationService cecService) {

        this.choreoExtensionConfigurationService = cecService;
        if (cecService != null) {
            // The configuration is fetched once at bind time and is replaced only when a non-null
            // service is passed.
            this.choreoExtensionConfiguration = cecService.getChoreoExtensionConfiguration();
        }
    }

    public ChoreoExtensionConfiguration getChoreoExtensionConfiguration() {

        return choreoExtensionConfiguration;
    }
}
