/*
 * Deployment tags returned by a server call, kept with its status. The list starts empty, so
 * callers get an empty list rather than null unless setDeploymentTags is given one.
 */
package com.welvitro.servicev.server.proxy.response;

import com.welvitro.servicev.core.model.DeploymentTag;

import java.util.Collections;
import java.util.List;

public class DeploymentTagListResponse extends SvpProxyResponse {

    private List<DeploymentTag> deploymentTags = Collections.emptyList();

    public DeploymentTagListResponse(Response response) {
        super(response);
    }

    public List<DeploymentTag> getDeploymentTags() {
        return deploymentTags;
    }

    public void setDeploymentTags(List<DeploymentTag> deploymentTags) {
        this.deploymentTags = deploymentTags;
    }
}
