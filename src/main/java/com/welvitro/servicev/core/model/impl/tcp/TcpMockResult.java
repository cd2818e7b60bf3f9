/*
 * Records one exchange handled by a TCP virtual service: the request, the response that was sent
 * (or null when none was), the start timestamp, the elapsed time and any assertion results added
 * afterwards. Response content, raw bytes and the mock operation are all read through the response
 * object, and each has a fallback for the null case. HTTP-specific parts of the result interface
 * return fixed values: empty headers, status code 0 and null actions.
 */
package com.welvitro.servicev.core.model.impl.tcp;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class TcpMockResult implements MockResult<TcpMockRequest, TcpMockResponse> {
    private final TcpMockRequest mockRequest;
    @Nullable
    private final TcpMockResponse mockResponse;
    private long timestamp;
    private long timeTaken;
    private List<VirtAssertionResult> assertionResults = new ArrayList<>();

    /**
     * timeTakenInNanos is stored unchanged, so getTimeTaken returns the value in whatever unit the
     * caller passed here.
     */
    public TcpMockResult(TcpMockRequest request, @Nullable TcpMockResponse response, long timestamp, long timeTakenInNanos) {
        this.mockRequest = request;
        this.mockResponse = response;
        this.timestamp = timestamp;
        this.timeTaken = timeTakenInNanos;
    }

    @Override
    public TcpMockRequest getMockRequest() {
        return mockRequest;
    }

    @Override
    public StringToStringsMap getResponseHeaders() {
        return new StringToStringsMap();
    }

    /**
     * With no response this returns an empty string rather than null.
     */
    public String getResponseContent() {
        if (mockResponse == null) {
            return "";

        }
        return mockResponse.getResponseContent();
    }

    public String getRoutedResponseContent() {
        throw new UnsupportedOperationException("Not supported for TCP Virt");
    }

    @Override
    public TcpMockResponse getMockResponse() {
        return mockResponse;
    }

    @Override
    public MockOperation<TcpMockRequest, TcpMockResponse> getMockOperation() {
        return mockResponse == null ? null : mockResponse.getMockOperation();
    }

    public ActionList getActions() {
        return null;
    }

    @Override
    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void finish(boolean buildFullRawResponse) {

    }

    /**
     * When there is no response, this returns a new zero-length array instead of null.
     */
    public byte[] getRawResponseData() {
        if (mockResponse != null) {
            return mockResponse.getBinaryData();
        }
        return new byte[0];
    }

    public void addHeader(String name, String value) {

    }

    public boolean isCommitted() {
        return false;
    }

    /**
     * The content setters store nothing, so getResponseContent and getRawResponseData keep reading
     * from the response object.
     */
    public void setResponseContent(String responseContent) {

    }

    public void setRoutedResponseContent(String routedResponseContent) {
        throw new UnsupportedOperationException("Not supported for TCP Virt");
    }

    public void setContentType(String contentTypeHttpHeader) {

    }

    public void writeRawResponseData(byte[] data) throws IOException {

    }

    /**
     * The returned list is a read-only view over the live list. Results added later through
     * addAssertionResult show up in it, but callers cannot add to it themselves.
     */
    @Override
    public List<VirtAssertionResult> getAssertionResults() {
        return Collections.unmodifiableList(assertionResults);
    }

    @Override
    public MockResultMessageExchange getMessageExchange() {
        // A new exchange wrapping this result is built on each call.
        return new TcpMockMessageExchange(this);
    }

    public void setMessageExchange(MessageExchange exchange) {

    }

    @Override
    public int getStatusCode() {
        return 0;
    }

    public void addAssertionResult(VirtAssertionResult result) {
        assertionResults.add(result);
    }
}
