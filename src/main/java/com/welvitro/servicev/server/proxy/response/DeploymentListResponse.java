package com.welvitro.servicev.server.proxy.response;

import com.welvitro.servicev.core.model.DeploymentSummary;

import java.util.Collections;
import java.util.List;

/**
 * The server's deployments with the licence figures it sends along: how many virts may run at
 * once and the expiry text ("N/A" when the server sends none).
 */
public class DeploymentListResponse extends SvpProxyResponse {

    private int concurrentVirtsAllowed;
    private List<DeploymentSummary> deploymentSummaryList = Collections.emptyList();
    private String expiryInformation;

    public DeploymentListResponse(Response response) {
        super(response);
    }

    public DeploymentListResponse(int concurrentVirtsAllowed, List<DeploymentSummary> deploymentSummaryList, String expiryInformation) {
        super(Response.SUCCESS);
        this.concurrentVirtsAllowed = concurrentVirtsAllowed;
        this.deploymentSummaryList = deploymentSummaryList;
        this.expiryInformation = expiryInformation;
    }

    public int getConcurrentVirtsAllowed() {
        return concurrentVirtsAllowed;
    }

    public List<DeploymentSummary> getDeploymentSummaryList() {
        return deploymentSummaryList;
    }

    public String getExpiryInformation() {
        return expiryInformation;
    }
}
