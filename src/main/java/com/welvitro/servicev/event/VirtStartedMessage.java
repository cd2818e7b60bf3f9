package com.welvitro.servicev.event;

/**
 * Posted when the virt of a deployment has been started.
 */
public class VirtStartedMessage implements SvpMessage {
    private final long deploymentId;

    public VirtStartedMessage(long deploymentId) {
        this.deploymentId = deploymentId;
    }

    public long getDeploymentId() {
        return deploymentId;
    }
}
