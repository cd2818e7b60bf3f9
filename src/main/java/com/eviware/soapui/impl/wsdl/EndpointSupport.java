/*
 * Reads and writes a step's endpoint, choosing between the endpoint of the matching service in the
 * active environment and the endpoint stored on the step. The getter and the setter use the same
 * service lookup, so a write goes to the place the next read looks.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.environment.Service;
import com.eviware.soapui.model.iface.Interface;

/**
 * The endpoint a step uses: the endpoint of its interface's service in the active environment when
 * that environment has one, else the step's own endpoint.
 */
public class EndpointSupport {
    private final WsdlProject project;

    public EndpointSupport(WsdlProject project) {
        this.project = project;
    }

    public String getEndpoint(ProMultiConfigurationTestStep step) {
        Service service = getEnvironmentService(step);
        if (service != null) {
            // The endpoint text is taken from the service endpoint's config.
            return service.getEndpoint().getConfig().getStringValue();
        }
        return step.getConfigEndpoint();
    }

    public void setEndpoint(ProMultiConfigurationTestStep step, String endpoint) {
        Service service = getEnvironmentService(step);
        if (service != null) {
            service.getEndpoint().getConfig().setStringValue(endpoint);
        } else {
            step.setConfigEndpoint(endpoint);
        }
    }

    private Service getEnvironmentService(ProMultiConfigurationTestStep step) {
        Environment environment = project.getActiveEnvironment();
        Interface<?> iface = step.getOperation() == null ? null : step.getOperation().getInterface();
        // No active environment, a step without an operation or interface, or the default
        // environment each yield null, so the step's own endpoint is used.
        if (environment == null || iface == null || EnvironmentUtils.isDefaultEnvironment(environment.getName())) {
            return null;
        }
        Service service = environment.getService(iface.getName(), EnvironmentUtils.getInterfaceServiceType(iface));
        // A service whose endpoint has no config counts as absent, so the step's endpoint is used
        // instead.
        return service != null && service.getEndpoint().getConfig() != null ? service : null;
    }
}
