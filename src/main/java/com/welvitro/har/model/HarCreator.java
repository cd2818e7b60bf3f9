/*
 * Names the program that wrote the log; the writer serializes it as the log's creator object, name
 * before version, and drops either one when it is null.
 */
package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * HAR 1.2: the application that wrote the log.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"name", "version"})
public class HarCreator {
    private final String name;
    private final String version;

    public HarCreator(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
