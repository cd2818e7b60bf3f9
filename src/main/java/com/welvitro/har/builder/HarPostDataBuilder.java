package com.welvitro.har.builder;

import com.welvitro.har.model.HarParam;
import com.welvitro.har.model.HarPostData;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the posted data of a HAR request: its text and, for multipart bodies, one param per part.
 */
public class HarPostDataBuilder {
    private String mimeType;
    private final List<HarParam> params = new ArrayList<>();
    private String text;

    public HarPostDataBuilder withMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public HarPostDataBuilder addParam(HarParam param) {
        params.add(param);
        return this;
    }

    public HarPostDataBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public HarPostData build() {
        return new HarPostData(mimeType, new ArrayList<>(params), text);
    }
}
