package com.welvitro.virtserver.resources.json.mixin;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.welvitro.servicev.core.model.RemoteVirtState;

/**
 * Flat form of a deployment summary: the state of its virt is written into the summary object
 * itself instead of a nested "virtItem" object.
 */
public abstract class DeploymentSummaryMixIn {
    @JsonUnwrapped
    public abstract RemoteVirtState getVirtItem();
}
