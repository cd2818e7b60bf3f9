/*
 * Holds a response body as size, MIME type and text, which Jackson writes in that order, leaving
 * out any null field. The size is a Long, so an unknown size can be omitted instead of being
 * written as 0.
 */
package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * HAR 1.2: the body of a response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"size", "mimeType", "text"})
public class HarContent {
    private final Long size;
    private final String mimeType;
    private final String text;

    public HarContent(Long size, String mimeType, String text) {
        this.size = size;
        this.mimeType = mimeType;
        this.text = text;
    }

    public Long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getText() {
        return text;
    }
}
