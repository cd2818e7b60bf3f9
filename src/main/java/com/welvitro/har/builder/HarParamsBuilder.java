/*
 * Chains name, content type and file name for one posted part, and build creates a HarParam from
 * them; unset values are passed as null.
 */
package com.welvitro.har.builder;

import com.welvitro.har.model.HarParam;

/**
 * Builds a posted part of a HAR request.
 */
public class HarParamsBuilder {
    private String name;
    private String contentType;
    private String fileName;

    public HarParamsBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public HarParamsBuilder withContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public HarParamsBuilder withFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * HarParam takes the file name before the content type, the reverse of the setter order here.
     */
    public HarParam build() {
        return new HarParam(name, fileName, contentType);
    }
}
