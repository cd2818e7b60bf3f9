/*
 * Holds one name and value pair from a request's query string; HarRequest keeps a list of them,
 * and a null value removes the value field from the JSON.
 */
package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * HAR 1.2: one parameter of the query string of a request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"name", "value"})
public class HarQueryParam {
    private final String name;
    private final String value;

    public HarQueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
