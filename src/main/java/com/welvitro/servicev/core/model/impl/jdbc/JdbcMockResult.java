/*
 * Records one JDBC mock exchange: the request, the response chosen for it or null when none was, a
 * timestamp, the time taken in nanoseconds, and assertion results appended afterwards.
 * Constructing it registers itself as the response's latest result and builds a JdbcVirtResponse
 * from the request's virt request and this result. Response content, operation and message
 * exchange are derived from the response on each call. There are no headers, and the status code
 * is 0. Many of the raw-data and write methods of MockResult throw UnsupportedOperationException.
 */
package com.welvitro.servicev.core.model.impl.jdbc;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

public class JdbcMockResult implements MockResult<JdbcMockRequest, JdbcMockResponse> {

    private final JdbcMockRequest mockRequest;

    /**
     * Null means no response was chosen; hasResponse, getResponseContent and getMockOperation all
     * branch on this.
     */
    @Nullable
    private final JdbcMockResponse mockResponse;

    private final JdbcVirtResponse virtResponse;

    private long timestamp;
    /**
     * Holds whatever unit the caller passes; the constructor takes nanoseconds and setTimeTaken
     * does not convert.
     */
    private long timeTaken;

    private List<VirtAssertionResult> assertionResults = new ArrayList<>();

    public JdbcMockResult(JdbcMockRequest request, @Nullable JdbcMockResponse response, long timestamp, long timeTakenInNanos) {
        this.mockRequest = request;
        this.mockResponse = response;
        this.timestamp = timestamp;
        this.timeTaken = timeTakenInNanos;

        // The back-link is set only when a response exists, so JdbcMockResponse.getMockResult
        // returns the most recently constructed result for that response.
        if (mockResponse != null) {
            this.mockResponse.setLatestMockResult(this);
        }

        // Built last, after the request and response fields are assigned, since it is given this
        // result.
        this.virtResponse = new JdbcVirtResponse(request.getVirtRequest(), this);
    }

    public boolean hasResponse() {
        if (mockResponse != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public JdbcMockRequest getMockRequest() {
        return mockRequest;
    }


    @Override
    public StringToStringsMap getResponseHeaders() {
        return new StringToStringsMap();
    }

    /**
     * An empty string stands in for content when no response was chosen.
     */
    public String getResponseContent() {
        if (mockResponse == null) {
            return "";
        } else {
            return mockResponse.getResponseContent();
        }
    }

    public String getRoutedResponseContent() {
        throw new UnsupportedOperationException("Not supported for JDBC Virt");
    }

    @Nullable
    @Override
    public JdbcMockResponse getMockResponse() {
        return mockResponse;
    }

    @Override
    public MockOperation<JdbcMockRequest, JdbcMockResponse> getMockOperation() {
        // The operation is reached only through the response, so it is null when there is none.
        return mockResponse == null ? null : mockResponse.getMockOperation();
    }

    public ActionList getActions() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int getStatusCode() {
        return 0;
    }

    @Override
    public long getTimeTaken() {
        return timeTaken;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    @Override
    public void finish(boolean buildFullRawResponse) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public byte[] getRawResponseData() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void addHeader(String name, String value) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public boolean isCommitted() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void setResponseContent(String responseContent) {
        throw new UnsupportedOperationException("setResponseContent");
    }

    public void setRoutedResponseContent(String routedResponseContent) {
        throw new UnsupportedOperationException("Not supported for JDBC Virt");
    }

    public void setContentType(String contentTypeHttpHeader) {
        throw new UnsupportedOperationException("setContentType");
    }

    public void writeRawResponseData(byte[] data) throws IOException {
        throw new UnsupportedOperationException("writeRawResponseData");
    }

    /**
     * Read-only view over the live list, so results added later through addAssertionResult show up
     * in views already handed out.
     */
    @Override
    public List<VirtAssertionResult> getAssertionResults() {
        return Collections.unmodifiableList(assertionResults);
    }

    @Override
    public MockResultMessageExchange getMessageExchange()
    {
        // A new exchange wrapper is created on each call.
        return new JdbcMockMessageExchange( this );
    }

    public void setMessageExchange( MessageExchange messageExchange )
    {
        throw new UnsupportedOperationException( "Cannot set MessageExchange for JDBC" );
    }

    public void addAssertionResult(VirtAssertionResult result) {
        assertionResults.add(result);
    }

    private static String dateString(long timestamp) {
        return DateUtil.formatSimpleWithMillis(new Date(timestamp));
    }
}
