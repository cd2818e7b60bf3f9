/*
 * Holds a request body as its MIME type, an optional list of parts and the raw text, written in
 * that order. A null list leaves params out, while an empty list is written as [], because only
 * null fields are dropped.
 */
package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * HAR 1.2: the body of a request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"mimeType", "params", "text"})
public class HarPostData {
    private final String mimeType;
    private final List<HarParam> params;
    private final String text;

    public HarPostData(String mimeType, List<HarParam> params, String text) {
        this.mimeType = mimeType;
        this.params = params;
        this.text = text;
    }

    public String getMimeType() {
        return mimeType;
    }

    public List<HarParam> getParams() {
        return params;
    }

    public String getText() {
        return text;
    }
}
