/*
 * One deployment tag, made only through three factories. success holds the tag and no error
 * message. unauthorize and failure hold only a message, so getDeploymentTag returns null for them.
 * The UNAUTHORIZED status lets callers tell refused credentials from other failures.
 */
package com.welvitro.servicev.server.proxy.response;

import com.welvitro.servicev.core.model.DeploymentTag;

public class DeploymentTagResponse extends SvpProxyResponse {

    private DeploymentTag deploymentTag;

    private DeploymentTagResponse(Response response, String errorMessage) {
        super(response, errorMessage);
    }

    public static DeploymentTagResponse success(DeploymentTag deploymentTag) {
        DeploymentTagResponse result = new DeploymentTagResponse(Response.SUCCESS, null);
        result.deploymentTag = deploymentTag;
        return result;
    }

    public static DeploymentTagResponse unauthorize(String errorMessage) {
        return new DeploymentTagResponse(Response.UNAUTHORIZED, errorMessage);
    }

    public static DeploymentTagResponse failure(String errorMessage) {
        return new DeploymentTagResponse(Response.FAILURE, errorMessage);
    }

    public DeploymentTag getDeploymentTag() {
        return deploymentTag;
    }
}
