/*
 * Collects a HAR content's text, MIME type and size through chained setters that each return this
 * builder; build passes them to HarContent in the order size, mimeType, text.
 */
package com.welvitro.har.builder;

import com.welvitro.har.model.HarContent;

/**
 * Builds the content of a HAR response.
 */
public class HarContentBuilder {
    private String text;
    private String mimeType;
    private Long size;

    public HarContentBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public HarContentBuilder withMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public HarContentBuilder withSize(Long size) {
        this.size = size;
        return this;
    }

    /**
     * Any value never set is passed as null, size included, since it is a Long rather than a long.
     */
    public HarContent build() {
        return new HarContent(size, mimeType, text);
    }
}
