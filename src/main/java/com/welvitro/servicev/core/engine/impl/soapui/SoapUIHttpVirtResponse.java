/*
 * Holds the request it answers and the MockResult, and forwards each getter to the result. Only
 * the body is computed: the response text is turned into bytes with a charset taken from a
 * Content-Type header, found by responseCharset.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Exposes the MockResult of a SoapUI mock dispatch as an HttpVirtResponse; every getter reads the
 * result again on each call.
 */
public class SoapUIHttpVirtResponse implements HttpVirtResponse {

    private final HttpVirtRequest request;
    private final MockResult result;

    public SoapUIHttpVirtResponse(HttpVirtRequest request, MockResult result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public HttpVirtRequest getVirtRequest() {
        return request;
    }

    @Override
    public MockResult getMockResult() {
        return result;
    }

    @Override
    public MessageExchange getMessageExchange() {
        return result.getMessageExchange();
    }

    @Override
    public List<? extends VirtAssertionResult> getAssertionResults() {
        return result.getAssertionResults();
    }

    @Override
    public long getStatusCode() {
        return result.getStatusCode();
    }

    @Override
    public StringToStringMap getResponseHeaders() {
        // Converted on each call; responseCharset reads the headers through this method too.
        return result.getResponseHeaders().toStringToStringMap();
    }

    @Override
    public byte[] getResponseBody() {
        // Encodes with the response's declared charset, or the platform default charset if none is declared.
        String content = result.getResponseContent();
        // Null content gives an empty array, never null.
        return content == null ? new byte[0] : content.getBytes(responseCharset());
    }

    private Charset responseCharset() {
        if (result.getResponseHeaders() != null) {
            for (Map.Entry<String, String> header : getResponseHeaders().entrySet()) {
                // The header name is matched in any case, and the first Content-Type parameter
                // starting with charset= decides.
                if ("Content-Type".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    for (String param : header.getValue().split(";")) {
                        String p = param.trim();
                        // Example: "text/xml; Charset=\"UTF-8\"" splits into "text/xml" and "
                        // Charset=\"UTF-8\"". The second, trimmed, matches the 8-character prefix
                        // in any case, substring(8) gives "\"UTF-8\"", and removing the quotes
                        // leaves UTF-8.
                        if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                            try {
                                return Charset.forName(p.substring(8).trim().replace("\"", ""));
                            } catch (IllegalArgumentException e) {
                                // Charset.forName throws subclasses of IllegalArgumentException
                                // for a malformed or unsupported name, so such a value falls back
                                // to the default instead of failing the response.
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
    public long getTimeTaken() {
        return result.getTimeTaken();
    }
}
