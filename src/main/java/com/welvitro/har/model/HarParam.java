/*
 * Describes one part of a posted body by name, file name and content type; HarPostData carries a
 * list of these. Each null field is omitted, so a plain form field can give only a name.
 */
package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * HAR 1.2: one posted part or attached file.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"name", "fileName", "contentType"})
public class HarParam {
    private final String name;
    private final String fileName;
    private final String contentType;

    public HarParam(String name, String fileName, String contentType) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }
}
