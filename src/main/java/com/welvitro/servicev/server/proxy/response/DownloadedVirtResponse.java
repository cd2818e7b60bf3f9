/*
 * Holds a virt's id, its downloaded content and the deployment list, kept with the call's status.
 * The status-only constructor leaves all three null, so callers must check the status before
 * reading them. Unlike the list responses here, deployments has no empty default.
 */
package com.welvitro.servicev.server.proxy.response;

import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.server.proxy.VirtDownloadData;

import java.util.List;

/**
 * A downloaded virt with the server's deployment list read just before it; a failure carries
 * the status alone.
 */
public class DownloadedVirtResponse extends SvpProxyResponse {

    private String virtId;
    private List<DeploymentSummary> deployments;
    private VirtDownloadData virtDownloadData;

    public DownloadedVirtResponse(Response response) {
        super(response);
    }

    public DownloadedVirtResponse(Response response, String virtId, List<DeploymentSummary> deployments,
                                  VirtDownloadData virtDownloadData) {
        super(response);
        this.virtId = virtId;
        this.deployments = deployments;
        this.virtDownloadData = virtDownloadData;
    }

    public String getVirtId() {
        return virtId;
    }

    public List<DeploymentSummary> getDeployments() {
        return deployments;
    }

    public VirtDownloadData getVirtDownloadData() {
        return virtDownloadData;
    }
}
