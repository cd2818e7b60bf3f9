package com.welvitro.virtserver.resources.json.mixin;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

import java.util.Map;

/**
 * Flat form of a virt state: its virt properties are written as fields of the state object itself
 * instead of a nested "virtPropertiesMap" object.
 */
public abstract class RemoteVirtStateMixIn {
    @JsonAnyGetter
    public abstract Map<String, String> getVirtPropertiesMap();
}
