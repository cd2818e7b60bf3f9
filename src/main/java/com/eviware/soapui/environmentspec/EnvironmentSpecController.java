package com.eviware.soapui.environmentspec;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

/**
 * Says which environment the per-environment data of a project's items (auth profiles) is read and
 * written for: the active environment, or the one an editor overrides it with until reset.
 */
public class EnvironmentSpecController {
    private final WsdlProjectPro project;
    private String overridingEnvironmentId;

    public EnvironmentSpecController(WsdlProjectPro project) {
        this.project = project;
    }

    public void overrideActiveEnvironment(String environmentId) {
        overridingEnvironmentId = environmentId;
    }

    public void reset() {
        overridingEnvironmentId = null;
    }

    public String getActiveEnvironmentId() {
        return overridingEnvironmentId != null ? overridingEnvironmentId : project.getActiveEnvironment().getId();
    }
}
