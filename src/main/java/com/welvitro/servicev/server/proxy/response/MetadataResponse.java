package com.welvitro.servicev.server.proxy.response;

import com.welvitro.servicev.core.model.DeploymentSummary;

/**
 * Result of a metadata or tag call on a deployment: the deployment as the server holds it after
 * the call.
 */
public class MetadataResponse extends SvpProxyResponse {

    private boolean updated;
    private DeploymentSummary deploymentSummary;

    public MetadataResponse(Response response) {
        super(response);
    }

    public MetadataResponse(Response response, boolean updated, DeploymentSummary deploymentSummary) {
        super(response);
        this.updated = updated;
        this.deploymentSummary = deploymentSummary;
    }

    public boolean isUpdated() {
        return updated;
    }

    public DeploymentSummary getDeploymentSummary() {
        return deploymentSummary;
    }
}
