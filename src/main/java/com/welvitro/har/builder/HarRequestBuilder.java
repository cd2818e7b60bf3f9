/*
 * Collects a HAR request's method, URL, HTTP version, headers, raw query string, post data and
 * body size, then build turns them into a HarRequest, parsing the query and filling parts left
 * unset.
 */
package com.welvitro.har.builder;

import com.welvitro.har.model.HarHeader;
import com.welvitro.har.model.HarPostData;
import com.welvitro.har.model.HarQueryParam;
import com.welvitro.har.model.HarRequest;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a HAR request. The query string is given as sent ("a=1&amp;b=2") and split into decoded
 * name/value pairs. It has no cookies and its headers size is
 * -1 (not known); the body size is -1 unless given.
 */
public class HarRequestBuilder {
    private String method;
    private String url;
    private String httpVersion;
    private List<HarHeader> headers;
    private String queryString;
    private HarPostData postData;
    private Long bodySize;

    public HarRequestBuilder withMethod(String method) {
        this.method = method;
        return this;
    }

    public HarRequestBuilder withUrl(String url) {
        this.url = url;
        return this;
    }

    public HarRequestBuilder withHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
        return this;
    }

    public HarRequestBuilder withHeaders(List<HarHeader> headers) {
        this.headers = headers;
        return this;
    }

    public HarRequestBuilder withQueryString(String queryString) {
        this.queryString = queryString;
        return this;
    }

    public HarRequestBuilder withPostData(HarPostData postData) {
        this.postData = postData;
        return this;
    }

    public HarRequestBuilder withBodySize(Long bodySize) {
        this.bodySize = bodySize;
        return this;
    }

    public HarRequest build() {
        // Arguments follow HarRequest's order: method, URL, version, an empty cookie list, the
        // headers or an empty list when none were given, the parsed query, post data (null if
        // unset), -1 for headers size, and the body size or -1.
        return new HarRequest(method, url, httpVersion, new ArrayList<>(), headers == null ? new ArrayList<>() : headers,
                parseQueryString(queryString), postData, -1L, bodySize == null ? -1L : bodySize);
    }

    /**
     * Null or empty input gives an empty list. Example: "a=1&&b&c=x%20y" splits into "a=1", "",
     * "b", "c=x%20y"; the empty piece is skipped, giving a=1, b with an empty value, and c="x y".
     */
    private static List<HarQueryParam> parseQueryString(String queryString) {
        List<HarQueryParam> params = new ArrayList<>();
        if (queryString == null || queryString.isEmpty()) {
            return params;
        }
        for (String pair : queryString.split("&")) {
            // split drops trailing empty pieces but keeps leading and inner ones, as "&a" gives ""
            // and "a", so this check is still needed.
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits the pair, so "k=a=b" yields name k and value a=b.
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.add(new HarQueryParam(decode(name), decode(value)));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            // URLDecoder also turns '+' into a space, so "q=a+b" gives the value "a b"; a bad
            // escape such as "%zz" throws and falls to the catch.
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // a malformed escape is kept as sent
            return text;
        }
    }
}
