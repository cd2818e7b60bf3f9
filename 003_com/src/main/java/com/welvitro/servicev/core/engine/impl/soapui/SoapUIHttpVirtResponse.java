package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;

import java.util.List;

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
        return result.getResponseHeaders().toStringToStringMap();
    }

    @Override
    public byte[] getResponseBody() {
        // Encodes with the platform default charset.
        String content = result.getResponseContent();
        return content == null ? new byte[0] : content.getBytes();
    }

    @Override
    public long getTimeTaken() {
        return result.getTimeTaken();
    }
}
