package com.welvitro.servicev.engine.impl.soapui;

import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.servicev.model.http.HttpVirtRequest;
import com.welvitro.servicev.model.http.HttpVirtResponse;

import java.util.List;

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
        // Encodes with the platform default charset.
        return result.getResponseContent().getBytes();
    }

    @Override
    public List<VirtAssertionResult> getAssertionResults() {
        return result.getAssertionResults();
    }

    public MockResult getMockResult() {
        return result;
    }
}
