package com.welvitro.har.builder;

import com.welvitro.har.model.HarHeader;

import java.util.List;

/**
 * Builds a HAR header; the values of a header sent several times are joined with ", ".
 */
public class HarHeaderBuilder {
    private String name;
    private List<String> values;

    public HarHeaderBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public HarHeaderBuilder withValues(List<String> values) {
        this.values = values;
        return this;
    }

    public HarHeader build() {
        return new HarHeader(name, values == null ? null : String.join(", ", values));
    }
}
