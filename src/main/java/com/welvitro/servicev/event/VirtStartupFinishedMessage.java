package com.welvitro.servicev.event;

/**
 * Posted when the start of the virt of a deployment has finished, whether it succeeded or not.
 */
public class VirtStartupFinishedMessage implements SvpMessage {
    private final long deploymentId;

    public VirtStartupFinishedMessage(long deploymentId) {
        this.deploymentId = deploymentId;
    }

    public long getDeploymentId() {
        return deploymentId;
    }
}
