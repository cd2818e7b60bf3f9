/*
 * Proxy response that wraps a Response and also carries a DeploymentSummary; the summary stays
 * null until setDeploymentSummary is called.
 */
package com.welvitro.servicev.server.proxy.response;

import com.welvitro.servicev.core.model.DeploymentSummary;

public class DeployResponse extends SvpProxyResponse {

    private DeploymentSummary deploymentSummary;

    public DeployResponse(Response response) {
        super(response);
    }

    public DeploymentSummary getDeploymentSummary() {
        return deploymentSummary;
    }

    public void setDeploymentSummary(DeploymentSummary deploymentSummary) {
        this.deploymentSummary = deploymentSummary;
    }
}
