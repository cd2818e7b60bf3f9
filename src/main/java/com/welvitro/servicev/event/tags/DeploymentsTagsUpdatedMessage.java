package com.welvitro.servicev.event.tags;

import com.welvitro.servicev.event.SvpMessage;

/**
 * Carries the tags of the deployments, as JSON, after they changed.
 */
public class DeploymentsTagsUpdatedMessage implements SvpMessage {
    private final String tagsForDeploymentAsJson;

    public DeploymentsTagsUpdatedMessage(String tagsForDeploymentAsJson) {
        this.tagsForDeploymentAsJson = tagsForDeploymentAsJson;
    }

    public String getTagsForDeploymentAsJson() {
        return tagsForDeploymentAsJson;
    }
}
