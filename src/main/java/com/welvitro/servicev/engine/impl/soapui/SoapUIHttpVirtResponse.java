/*
 * Pairs the request with the MockResult that answered it, and turns the result's text content into
 * bytes for callers that want the raw body, choosing the charset from the Content-Type header each
 * time the body is asked for.
 */
package com.welvitro.servicev.engine.impl.soapui;

import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.servicev.model.http.HttpVirtRequest;
import com.welvitro.servicev.model.http.HttpVirtResponse;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Exposes a MockResult as an HttpVirtResponse; every getter reads the result again on each call.
 */
public class SoapUIHttpVirtResponse implements HttpVirtResponse {

    private HttpVirtRequest request;
    private MockResult result;

    public SoapUIHttpVirtResponse(HttpVirtRequest request, MockResult result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public HttpVirtRequest getVirtRequest() {
        return this.request;
    }

    @Override
    public int getStatusCode() {
        return result.getMockResponse().getResponseHttpStatus();
    }

    @Override
    public StringToStringMap getResponseHeaders() {
        return result.getResponseHeaders().toStringToStringMap();
    }

    @Override
    public long getContentLength() {
        // Counts characters of the content string, not encoded bytes, so it can differ from the
        // length of getResponseBody for non-ASCII text.
        return result.getResponseContent().length();
    }

    @Override
    public long getTimeTaken() {
        return result.getTimeTaken();
    }

    @Override
    public byte[] getResponseBody() {
        // Encodes with the response's declared charset, or the platform default charset if none is declared.
        return result.getResponseContent().getBytes(responseCharset());
    }

    /**
     * Looks at every header for Content-Type in any case and splits its value on semicolons; for
     * text/xml; charset="UTF-8" the second part trims to charset="UTF-8", the eight-character
     * prefix is cut and the quotes removed, giving UTF-8. The first charset parameter found wins,
     * and an unknown or malformed name falls back to the default charset.
     */
    private Charset responseCharset() {
        // The check keeps getResponseHeaders, which converts the result's headers, from running on
        // absent headers.
        if (result.getResponseHeaders() != null) {
            for (Map.Entry<String, String> header : getResponseHeaders().entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    for (String param : header.getValue().split(";")) {
                        String p = param.trim();
                        // With ignoreCase set, Charset= and CHARSET= match as well.
                        if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                            try {
                                return Charset.forName(p.substring(8).trim().replace("\"", ""));
                            } catch (IllegalArgumentException e) {
                                return Charset.defaultCharset();
                            }
                        }
                    }
                }
            }
        }
        return Charset.defaultCharset();
    }

    @Override
    public List<VirtAssertionResult> getAssertionResults() {
        return result.getAssertionResults();
    }

    public MockResult getMockResult() {
        return result;
    }
}
