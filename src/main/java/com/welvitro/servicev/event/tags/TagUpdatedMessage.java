package com.welvitro.servicev.event.tags;

import com.welvitro.servicev.event.SvpMessage;

import java.util.List;

/**
 * Posted when a tag changed; names the deployments that carry it.
 */
public class TagUpdatedMessage implements SvpMessage {
    private final List<String> affectedDeploymentIds;

    public TagUpdatedMessage(List<String> affectedDeploymentIds) {
        this.affectedDeploymentIds = affectedDeploymentIds;
    }

    public List<String> getAffectedDeploymentIds() {
        return affectedDeploymentIds;
    }
}
