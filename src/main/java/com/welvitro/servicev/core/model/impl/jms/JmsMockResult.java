/*
 * Records one JMS mock exchange: the request, the optional response, the outgoing message, timing
 * and assertion results. The constructor registers the new result as the response's latest result
 * and passes itself to the new JmsVirtResponse and MessageRoute. Those objects therefore receive
 * it before construction has finished. Response and request headers are built from the standard
 * JMS header fields of the outgoing and incoming messages. Many HTTP-oriented members of
 * MockResult throw UnsupportedOperationException here.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.support.MessageExchangeContainerWrapper;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

public class JmsMockResult implements MockResult<JmsMockRequest, JmsMockResponse> {

    private final JmsMockRequest mockRequest;
    private final Message incomingMessage;

    @Nullable
    private final JmsMockResponse mockResponse;

    /**
     * Null for failed results, so getResponseHeaders then yields an empty map.
     */
    @Nullable
    private final Message outgoingMessage;
    private final JmsVirtResponse virtResponse;
    /**
     * failedResponseFor fills this with System.currentTimeMillis; it can be changed later through
     * setTimestamp.
     */
    private long timestamp;
    private long timeTaken;
    /**
     * Grows only through addAssertionResult and is exposed as a read-only view.
     */
    private List<VirtAssertionResult> assertionResults = new ArrayList<>();
    private final MessageRoute messageRoute;
    private final String endpoint;

    /**
     * The endpoint is captured from the request's mock operation at construction time, so later
     * endpoint changes do not alter this result. The response is given this result as its latest
     * before the virt response and route are built.
     */
    public JmsMockResult(JmsMockRequest request, @Nullable JmsMockResponse response, @Nullable Message outgoingMessage, long timestamp, long timeTakenInNanos) {
        this.mockRequest = request;
        this.mockResponse = response;
        this.incomingMessage = request.getMessage();
        this.outgoingMessage = outgoingMessage;
        this.timestamp = timestamp;
        this.timeTaken = timeTakenInNanos;
        this.endpoint = request.getVirtRequest().getMockOperation().getEndpointAsString();
        if (mockResponse != null) {
            mockResponse.setLatestMockResult(this);
        }
        this.virtResponse = new JmsVirtResponse(request.getVirtRequest(), this);
        messageRoute = new MessageRoute(this);
    }

    public static JmsMockResult failedResponseFor(JmsMockRequest request) {
        // A failed result has no response and no outgoing message, carries the current time and
        // reports zero time taken.
        return new JmsMockResult(request, null, null, System.currentTimeMillis(), 0);
    }

    public boolean hasResponse() {
        if (mockResponse != null) return true;
        return false;
    }

    public JmsVirtResponse getJmsVirtResponse() {
        return virtResponse;
    }

    @Override
    public JmsMockRequest getMockRequest() {
        return mockRequest;
    }

    @Override
    public StringToStringsMap getResponseHeaders() {
        // An absent outgoing message yields an empty header map.
        return getHeadersOf(outgoingMessage);
    }

    public StringToStringMap getRequestHeaders() {
        // Flattens the multi-valued header map into a single-valued one.
        return getHeadersOf(incomingMessage).toStringToStringMap();
    }

    /**
     * Returns the response's stored content, not the expanded body that was sent; "" when there is
     * no response.
     */
    public String getResponseContent() {
        if (mockResponse == null) {
            return "";
        }
        return mockResponse.getResponseContent();
    }

    public String getRoutedResponseContent() {
        throw new UnsupportedOperationException("Not supported for JMS");
    }

    @Override
    @Nullable
    public JmsMockResponse getMockResponse() {
        return mockResponse;
    }

    @Override
    public MockOperation<JmsMockRequest, JmsMockResponse> getMockOperation() {
        return mockRequest.getVirtRequest().getMockOperation();
    }

    public ActionList getActions() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public long getTimeTaken() {
        return this.timeTaken;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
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
        throw new UnsupportedOperationException("not supported for JMS");
    }

    public void setContentType(String contentTypeHttpHeader) {
        throw new UnsupportedOperationException("setContentType");
    }

    public void writeRawResponseData(byte[] data) throws IOException {
        throw new UnsupportedOperationException("writeRawResponseData");
    }

    @Override
    public List<VirtAssertionResult> getAssertionResults() {
        return Collections.unmodifiableList(assertionResults);
    }

    @Override
    public MessageExchange getMessageExchange() {
        // Wraps the route and the endpoint captured at construction in a new container on each
        // call.
        return new MessageExchangeContainerWrapper(messageRoute, endpoint);
    }

    public void setMessageExchange(MessageExchange messageExchange) {
        throw new UnsupportedOperationException("Cannot set MessageExchange for JMS");
    }

    @Override
    public int getStatusCode() {
        // JMS has no status code, so this is always 0.
        return 0;
    }

    public void addAssertionResult(VirtAssertionResult result) {
        assertionResults.add(result);
    }


    public Message getIncomingMessage() {
        return incomingMessage;
    }

    @Nullable
    public Message getOutgoingMessage() {
        return outgoingMessage;
    }

    /**
     * A null message gives an empty map; otherwise ten standard JMS headers become one-element
     * lists. A null destination or reply-to becomes "", and the delivery mode, expiration and
     * priority become decimal strings. If a getter throws JMSException, an error dialog is shown
     * and the headers added before the failure are returned.
     */
    private static StringToStringsMap getHeadersOf(Message message) {
        StringToStringsMap headers = new StringToStringsMap();
        if (message != null) {
            try {
                final Destination replyTo = message.getJMSReplyTo();
                final String replyToString = replyTo == null ? "" : replyTo.toString();
                headers.put("JMSDestination", Collections.singletonList(message.getJMSDestination() != null ? message.getJMSDestination().toString() : ""));
                headers.put("JMSDeliveryMode", Collections.singletonList(Integer.toString(message.getJMSDeliveryMode())));
                headers.put("JMSExpiration", Collections.singletonList(Long.toString(message.getJMSExpiration())));
                headers.put("JMSPriority", Collections.singletonList(Integer.toString(message.getJMSPriority())));
                // Message ID, correlation ID and type are stored as they come, so a null value
                // becomes a one-element list holding null.
                headers.put("JMSMessageID", Collections.singletonList(message.getJMSMessageID()));
                headers.put("JMSTimestamp", Collections.singletonList(dateString(message.getJMSTimestamp())));
                headers.put("JMSCorrelationID", Collections.singletonList(message.getJMSCorrelationID()));
                headers.put("JMSReplyTo", Collections.singletonList(replyToString));
                headers.put("JMSType", Collections.singletonList(message.getJMSType()));
                headers.put("JMSRedelivered", Collections.singletonList(Boolean.toString(message.getJMSRedelivered())));

            } catch (JMSException e) {
                UISupport.showErrorMessage("Impossible to populate all JMS Headers due to '" + e + "'");
            }


        }
        return headers;
    }

    private static String dateString(long timestamp) {
        // Treats the value as epoch milliseconds and formats it with millisecond precision.
        return DateUtil.formatSimpleWithMillis(new Date(timestamp));
    }

    public MessageRoute getMessageRoute() {
        return messageRoute;
    }
}
