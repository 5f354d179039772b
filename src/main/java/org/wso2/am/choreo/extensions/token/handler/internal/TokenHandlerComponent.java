/*
 * A Declarative Services component that activates immediately once its mandatory configuration
 * service is available. It publishes the scope issuer as a ScopeValidator service and withdraws it
 * on deactivation. The bind method stores the configuration service in the shared holder, where
 * the scope utilities read it, and the unbind method clears the holder's service reference.
 * Because the reference is dynamic, the service can be swapped without deactivating the component.
 */
package org.wso2.am.choreo.extensions.token.handler.internal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.wso2.am.choreo.extensions.core.ChoreoExtensionConfigurationService;
import org.wso2.am.choreo.extensions.token.handler.ChoreoScopeIssuer;
import org.wso2.carbon.identity.oauth2.validators.scope.ScopeValidator;

@Component(name = "org.wso2.am.choreo.extensions.token.handler", immediate = true)
public class TokenHandlerComponent {

    private static final Log log = LogFactory.getLog(TokenHandlerComponent.class);

    /**
     * Registration handles are kept from activate so deactivate can unregister exactly what was
     * published; they stay null if activation never ran.
     */
    private ServiceRegistration serviceRegistration = null;
    private ServiceRegistration scopeValidatorRegistration = null;

    @Activate
    protected void activate(ComponentContext context) {

        // Registers a separate new instance of this class under its class name, not the running
        // component instance.
        this.serviceRegistration = context.getBundleContext().registerService(TokenHandlerComponent.class.getName(),
                new TokenHandlerComponent(), null);
        // Each activation publishes a fresh ChoreoScopeIssuer under the ScopeValidator interface,
        // which is what exposes it to consumers of that interface.
        this.scopeValidatorRegistration =
                context.getBundleContext().registerService(ScopeValidator.class, new ChoreoScopeIssuer(), null);
        if (log.isDebugEnabled()) {
            log.debug("Choreo token handler component activated successfully");
        }
    }

    @Deactivate
    protected void deactivate(ComponentContext context) {

        // The null checks cover deactivation when activate did not complete.
        if (this.serviceRegistration != null) {
            this.serviceRegistration.unregister();
        }
        if (this.scopeValidatorRegistration != null) {
            this.scopeValidatorRegistration.unregister();
        }
        if (log.isDebugEnabled()) {
            log.debug("Choreo token handler component deactivated successfully");
        }
    }

    /**
     * MANDATORY cardinality keeps the component unsatisfied until a configuration service exists,
     * and DYNAMIC policy calls bind and unbind on the running instance when that service changes.
     */
    @Reference(
            name = "choreo.extension.config.service",
            service = ChoreoExtensionConfigurationService.class,
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.DYNAMIC,
            unbind = "unsetChoreoExtensionConfigurationService")
    protected void setChoreoExtensionConfigurationService(ChoreoExtensionConfigurationService cecService) {

        // A null service is logged and ignored, leaving any earlier holder value in place.
        if (cecService == null) {
            log.error("Error while reading choreo extension configuration");
        } else {
            ServiceReferenceHolder.getInstance().setChoreoExtensionConfigurationService(cecService);
            if (log.isDebugEnabled()) {
                log.debug("Choreo extension configuration service bound to the token handler");
            }
        }
    }

    protected void unsetChoreoExtensionConfigurationService(ChoreoExtensionConfigurationService cecService) {

        if (log.isDebugEnabled()) {
            log.debug("Choreo extension configuration service unbound from the token handler");
        }
        // Clears the holder's service reference; the holder refreshes its configuration only when
        // it receives a non-null service.
        ServiceReferenceHolder.getInstance().setChoreoExtensionConfigurationService(null);
    }
}
