package com.welvitro.servicev.event;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when a deployed virt has sent another response.
 */
public class VirtResponseAmountUpdateMessage implements ReadyApiMessage {
    private final long deploymentID;

    public VirtResponseAmountUpdateMessage(long deploymentID) {
        this.deploymentID = deploymentID;
    }

    public long getDeploymentID() {
        return deploymentID;
    }
}
