/*
 * Loads the Choreo extension configuration once, when the OSGi runtime activates this immediate
 * component, and serves it through ChoreoExtensionConfigurationService. activate reads the
 * properties file and turns each token.handler.client.<id> key into a ChoreoServiceProvider. It
 * stores the result in a field that the getter returns. The field stays null before activation,
 * and also when the system property is unset or does not name a regular file.
 */
package org.wso2.am.choreo.extensions.core.internal;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.wso2.am.choreo.extensions.core.ChoreoExtensionConfiguration;
import org.wso2.am.choreo.extensions.core.ChoreoExtensionConfigurationService;
import org.wso2.am.choreo.extensions.core.ChoreoServiceProvider;
import org.wso2.am.choreo.extensions.core.TokenHandlerConfiguration;

/**
 * Reads the properties file that the system property "choreo.extension.config" names, such as
 * conf/choreo-extension.properties, at activation.
 */
@Component(service = ChoreoExtensionConfigurationService.class, immediate = true)
public class ChoreoExtensionConfigurationComponent implements ChoreoExtensionConfigurationService {

    private static final String CLIENT_PREFIX = "token.handler.client.";

    private ChoreoExtensionConfiguration choreoExtensionConfiguration;

    @Activate
    public void activate() throws IOException {

        String path = System.getProperty("choreo.extension.config");
        if (path == null || !Files.isRegularFile(Path.of(path))) {
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(path))) {
            properties.load(reader);
        }
        List<ChoreoServiceProvider> choreoSpList = new ArrayList<>();
        // stringPropertyNames has no defined order, so the order of clients in the list is not
        // fixed.
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(CLIENT_PREFIX)) {
                // For example, token.handler.client.c=y x z gives client c with scopes y, x and z,
                // while an empty value gives a single empty-string scope.
                choreoSpList.add(new ChoreoServiceProvider(name.substring(CLIENT_PREFIX.length()),
                        properties.getProperty(name).trim().split("\\s+")));
            }
        }
        // When there are no client keys, the token handler section is null rather than empty, and
        // a missing endpoint key leaves the endpoint null.
        choreoExtensionConfiguration = new ChoreoExtensionConfiguration(properties.getProperty("user.service.endpoint"),
                choreoSpList.isEmpty() ? null : new TokenHandlerConfiguration(choreoSpList));
    }

    @Override
    public ChoreoExtensionConfiguration getChoreoExtensionConfiguration() {

        return choreoExtensionConfiguration;
    }
}
