/*
 * Collects a HAR response's status, status text, HTTP version, headers, content, redirect URL and
 * both sizes through chained setters, and build turns them into a HarResponse with defaults for
 * what was not set.
 */
package com.welvitro.har.builder;

import com.welvitro.har.model.HarContent;
import com.welvitro.har.model.HarHeader;
import com.welvitro.har.model.HarResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a HAR response. It has no cookies; headers and body size are -1 unless given.
 */
public class HarResponseBuilder {
    private HarContent content;
    /**
     * A primitive int, so a status never set reaches HarResponse as 0.
     */
    private int status;
    private String statusText;
    private List<HarHeader> headers;
    private String httpVersion;
    private Long headersSize;
    private Long bodySize;
    private String redirectURL;

    public HarResponseBuilder withContent(HarContent content) {
        this.content = content;
        return this;
    }

    public HarResponseBuilder withStatus(int status) {
        this.status = status;
        return this;
    }

    public HarResponseBuilder withStatusText(String statusText) {
        this.statusText = statusText;
        return this;
    }

    public HarResponseBuilder withHeaders(List<HarHeader> headers) {
        this.headers = headers;
        return this;
    }

    public HarResponseBuilder withHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
        return this;
    }

    public HarResponseBuilder withHeadersSize(Long headersSize) {
        this.headersSize = headersSize;
        return this;
    }

    public HarResponseBuilder withBodySize(Long bodySize) {
        this.bodySize = bodySize;
        return this;
    }

    public HarResponseBuilder withRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
        return this;
    }

    public HarResponse build() {
        // Defaults applied here: an empty cookie list always, an empty header list when none was
        // given, "" for a missing redirect URL, and -1 for either size left unset; status text,
        // version and content pass as they are, null if unset.
        return new HarResponse(status, statusText, httpVersion, new ArrayList<>(), headers == null ? new ArrayList<>() : headers, content, redirectURL == null ? "" : redirectURL, headersSize == null ? -1L : headersSize, bodySize == null ? -1L : bodySize);
    }
}
