package com.welvitro.servicev.event;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when a deployed virt has received another request.
 */
public class VirtRequestAmountUpdateMessage implements ReadyApiMessage {
    private final long deploymentID;

    public VirtRequestAmountUpdateMessage(long deploymentID) {
        this.deploymentID = deploymentID;
    }

    public long getDeploymentID() {
        return deploymentID;
    }
}
