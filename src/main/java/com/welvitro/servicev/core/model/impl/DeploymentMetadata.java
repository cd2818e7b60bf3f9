package com.welvitro.servicev.core.model.impl;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Metadata of a deployment a client may change: the port and whether the virt starts with the
 * server. A value left null is left unchanged by the server.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeploymentMetadata {

    private final Integer port;
    private final Boolean autoStart;

    public DeploymentMetadata(Integer port, Boolean autoStart) {
        this.port = port;
        this.autoStart = autoStart;
    }

    public Integer getPort() {
        return port;
    }

    public Boolean getAutoStart() {
        return autoStart;
    }
}
