/*
 * Deployment tag usage entries from a server call, kept with its status. The list starts empty, so
 * a response built from a failed status alone gives callers an empty list to iterate rather than
 * null.
 */
package com.welvitro.servicev.server.proxy.response;

import com.welvitro.servicev.core.model.DeploymentTagUsage;

import java.util.Collections;
import java.util.List;

public class DeploymentTagsUsageListResponse extends SvpProxyResponse {

    private List<DeploymentTagUsage> deploymentTagUsageList = Collections.emptyList();

    public DeploymentTagsUsageListResponse(Response response) {
        super(response);
    }

    public List<DeploymentTagUsage> getDeploymentTagUsageList() {
        return deploymentTagUsageList;
    }

    public void setDeploymentTagUsageList(List<DeploymentTagUsage> deploymentTagUsageList) {
        this.deploymentTagUsageList = deploymentTagUsageList;
    }
}
