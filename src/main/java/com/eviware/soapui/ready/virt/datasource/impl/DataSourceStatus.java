package com.eviware.soapui.ready.virt.datasource.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * State of one data source of a running virt, as the virt server reports it: its name, the kind
 * of data source and how many times it has looped through its rows.
 */
public class DataSourceStatus {

    private final String name;
    private final String type;
    private final int loopCount;

    @JsonCreator
    public DataSourceStatus(@JsonProperty("name") String name, @JsonProperty("type") String type,
                            @JsonProperty("loopCount") int loopCount) {
        this.name = name;
        this.type = type;
        this.loopCount = loopCount;
    }

    @JsonProperty
    public String getName() {
        return name;
    }

    @JsonProperty
    public String getType() {
        return type;
    }

    @JsonProperty
    public int getLoopCount() {
        return loopCount;
    }
}
