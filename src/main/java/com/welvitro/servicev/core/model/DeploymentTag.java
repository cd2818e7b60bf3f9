package com.welvitro.servicev.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A named tag put on a deployment. Tags are equal when their names are.
 */
public class DeploymentTag {

    @JsonProperty
    private String name;

    protected DeploymentTag() {
    }

    public DeploymentTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeploymentTag && Objects.equals(name, ((DeploymentTag) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
