/*
 * Captures the state of a mock message exchange in plain fields so that it can be written to JSON
 * and read back, and then answers every getter from those fields. The general constructor reads an
 * existing exchange through its getters and wraps the model item and mock result in serializable
 * facades. The JDBC and TCP constructors run that constructor first and then swap in a
 * protocol-specific mock result facade, while the JMS constructor fills its fields from a message
 * route. No method here reassigns a field after construction, and the response view is rebuilt
 * from the stored content and headers on each call.
 */
package com.welvitro.servicev.core.model.http.impl;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.impl.wsdl.monitor.JProxyServletWsdlMonitorMessageExchange;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.util.BaseResponse;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.welvitro.servicev.core.model.SerializableModelItemFacade;
import com.welvitro.servicev.core.model.impl.SerializableMockResultFacade;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockMessageExchange;
import com.welvitro.servicev.core.model.impl.jms.MessageRoute;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockMessageExchange;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResultFacade;
import com.welvitro.servicev.core.model.jdbc.JdbcMockResultFacade;
import com.welvitro.servicev.core.model.jms.JmsMockResultFacade;

import org.apache.commons.lang3.StringUtils;

/**
 * Field snapshot of a message exchange for JSON. Operation and attachments are never stored: the
 * getters return null or empty arrays and are excluded from JSON.
 */
@SuppressWarnings("unused")
public class SerializableMockResultMessageExchange implements MockResultMessageExchange {
    /**
     * Header name matched without regard to case in extractContentType, so "content-type" and
     * "CONTENT-TYPE" both match.
     */
    private static final String CONTENT_TYPE = "Content-Type";
    private long timestamp;
    private long timeTaken;
    private String endpoint;
    /**
     * The maps and arrays below hold whatever references the source getters return; the
     * constructors make no copies of their own.
     */
    private StringToStringMap properties;
    private String requestContent;
    private String responseContent;
    private String requestContentAsXml;
    private String responseContentAsXml;
    private String requestMetadata;
    private String responseMetadata;
    private StringToStringsMap requestHeaders;
    private StringToStringsMap responseHeaders;
    private String[] messages;
    private boolean discarded;
    /**
     * Stored separately from the raw byte arrays, so a route-based snapshot can report true here
     * while both arrays stay null.
     */
    private boolean hasRawData;
    private byte[] rawRequestData;
    private byte[] rawResponseData;
    /**
     * Typed as the facade and not as ModelItem, so that the serializer sees a concrete class it
     * can rebuild through the no-args path.
     */
    private SerializableModelItemFacade modelItem;
    private boolean tunneledResponse;
    private SerializableMockResultFacade mockResult;

    //No args FOR JSON (de)serializer
    protected SerializableMockResultMessageExchange() {}

    /**
     * other must be non-null, because every field is read through one of its getters. Null values
     * it returns are stored as null.
     */
    public SerializableMockResultMessageExchange(MockResultMessageExchange other) {
        timestamp = other.getTimestamp();
        timeTaken = other.getTimeTaken();
        endpoint = other.getEndpoint();
        properties = other.getProperties();
        requestContent = other.getRequestContent();
        responseContent = other.getResponseContent();
        requestContentAsXml = other.getRequestContentAsXml();
        responseContentAsXml = other.getResponseContentAsXml();
        requestMetadata = other.getRequestMetadata();
        responseMetadata = other.getResponseMetadata();
        requestHeaders = other.getRequestHeaders();
        responseHeaders = other.getResponseHeaders();
        messages = other.getMessages();
        discarded = other.isDiscarded();
        hasRawData = other.hasRawData();
        rawRequestData = other.getRawRequestData();
        rawResponseData = other.getRawResponseData();
        // True only when the source is a proxy monitor exchange.
        tunneledResponse = other instanceof JProxyServletWsdlMonitorMessageExchange;
        // The model item and mock result are held as serializable facades, not as the source
        // objects.
        modelItem = new SerializableModelItemFacade(other.getModelItem());
        // Subclass constructors overwrite this field right after this call returns, so here the
        // generic facade is only the default.
        mockResult = new SerializableMockResultFacade(other.getMockResult());
    }

    public SerializableMockResultMessageExchange(JdbcMockMessageExchange messageExchange) {
        // The cast selects the general constructor; without it the call would resolve to this same
        // constructor. The generic mockResult facade is then replaced by the JDBC one.
        this((MockResultMessageExchange) messageExchange);
        mockResult = new JdbcMockResultFacade(messageExchange.getMockResult());
    }

    public SerializableMockResultMessageExchange(TcpMockMessageExchange messageExchange) {
        // Same pattern as the JDBC constructor, with a TCP facade replacing the generic one.
        this((MockResultMessageExchange) messageExchange);
        mockResult = new TcpMockResultFacade(messageExchange.getMockResult());
    }

    /**
     * Properties, content, metadata and raw data stay null for JMS routes. Request headers come
     * from the virt response's mock result, and response headers from the route's own mock result.
     */
    public SerializableMockResultMessageExchange(MessageRoute messageRoute) {
        // Fields that this constructor never assigns keep their Java defaults, such as null for
        // the content strings and byte arrays.
        timestamp = messageRoute.getTimestamp();
        timeTaken = messageRoute.getTimeTaken();
        // Walks route, request, virt request and mock operation to the operation's endpoint. Every
        // link in that chain must be non-null or this line throws NullPointerException.
        JMSEndpoint operationEndpoint = messageRoute.getRequest().getVirtRequest().getMockOperation().getEndpoint();
        // "Manual" is used when the mock operation has no endpoint.
        endpoint = operationEndpoint == null ? "Manual" :operationEndpoint.toString();
        requestHeaders = new StringToStringsMap(messageRoute.getVirtResponse().getMockResult().getRequestHeaders());
        responseHeaders = messageRoute.getMockResult().getResponseHeaders();
        messages = messageRoute.getMessages();
        discarded = messageRoute.isDiscarded();
        hasRawData = messageRoute.hasRawData();
        // Set explicitly to false because a route is never a proxy monitor exchange.
        tunneledResponse = false;
        modelItem = new SerializableModelItemFacade(messageRoute.getModelItem());
        // The JMS facade fills the same field that the other constructors fill, so getMockResult
        // returns the protocol-specific facade in each case.
        mockResult = new JmsMockResultFacade(messageRoute.getMockResult());
    }

    @JsonIgnore
    public Operation getOperation() {
        // Callers must expect null here, because no operation is kept in the snapshot.
        return null;
    }

    @Override
    public ModelItem getModelItem() {
        return modelItem;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public long getTimeTaken() {
        return timeTaken;
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public StringToStringMap getProperties() {
        return properties;
    }

    @Override
    public String getRequestContent() {
        return requestContent;
    }

    @Override
    public String getResponseContent() {
        return responseContent;
    }

    @Override
    public String getRequestContentAsXml() {
        return requestContentAsXml;
    }

    @Override
    public String getResponseContentAsXml() {
        return responseContentAsXml;
    }

    @Override
    public String getRequestMetadata() {
        return requestMetadata;
    }

    @Override
    public String getResponseMetadata() {
        return responseMetadata;
    }

    @Override
    public StringToStringsMap getRequestHeaders() {
        return requestHeaders;
    }

    @Override
    public StringToStringsMap getResponseHeaders() {
        return responseHeaders;
    }

    @JsonIgnore
    @Override
    public Attachment[] getRequestAttachments() {
        // A new zero-length array is returned on each call, so callers can loop over the result
        // without a null check.
        return new Attachment[0];
    }

    @JsonIgnore
    public Attachment[] getResponseAttachments() {
        return new Attachment[0];
    }

    @Override
    public String[] getMessages() {
        return messages;
    }

    @Override
    public boolean isDiscarded() {
        return discarded;
    }

    @Override
    public boolean hasRawData() {
        return hasRawData;
    }

    @Override
    public byte[] getRawRequestData() {
        return rawRequestData;
    }

    @Override
    public byte[] getRawResponseData() {
        return rawResponseData;
    }

    @JsonIgnore
    public Attachment[] getRequestAttachmentsForPart(String partName) {
        return new Attachment[0];
    }

    @JsonIgnore
    public Attachment[] getResponseAttachmentsForPart(String partName) {
        return new Attachment[0];
    }

    public boolean hasRequest(boolean ignoreEmpty) {
        // With ignoreEmpty, content must be non-null and non-empty. Without it, any non-null
        // content counts, including "".
        if (ignoreEmpty) {
            // For example, "" gives false here but true when ignoreEmpty is false.
            return StringUtils.isNotEmpty(requestContent);
        } else if (requestContent != null) {
            return true;
        }

        return false;
    }

    public boolean hasResponse() {
        // Unlike hasRequest, it has no empty-content option, so a stored "" counts as a response.
        if (responseContent != null) {
            return true;
        }

        return false;
    }

    @Override
    @JsonIgnore
    public Response getResponse() {
        // Built on each call from the stored content and the derived content type. It is excluded
        // from JSON because it adds nothing that the serialized fields do not already hold.
        return new BaseResponse(null, responseContent, extractContentType());
    }

    private String extractContentType() {
        // Returns "" when there are no response headers or no Content-Type value. Otherwise it
        // returns the first value.
        String[] result = {""};
        // The early return keeps the stream below from running on null or empty headers.
        if (responseHeaders == null || responseHeaders.isEmpty()) {
            return "";
        }
        // The case-insensitive lookup only decides whether a scan is worth doing. The stream then
        // finds the matching key again by itself, skips entries whose value list is null and
        // flattens the rest.
        if (responseHeaders.getCaseInsensitive(CONTENT_TYPE, null) != null) {
            // Example: {"content-type": ["application/json", "text/plain"]} gives
            // "application/json". If the matching key maps to an empty list, no value is found and
            // result stays "".
            responseHeaders.entrySet().stream().filter(entry -> CONTENT_TYPE.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null)
                    .flatMap(entry -> entry.getValue().stream()).findFirst().ifPresent(content -> result[0] = content);

        }
        // The one-element array lets the ifPresent lambda write a result, since a lambda can only
        // capture effectively final locals.
        return result[0];
    }

    /**
     * properties is assigned only by the general constructor. A snapshot built from a message
     * route leaves it null, so this lookup needs a snapshot made from a full exchange.
     */
    public String getProperty(String name) {
        return properties.get(name);
    }

    public boolean isTunneledResponse() {
        return tunneledResponse;
    }

    @Override
    public SerializableMockResultFacade getMockResult() {
        // For JDBC, TCP and JMS snapshots, this is the protocol-specific facade set by the
        // matching constructor.
        return mockResult;
    }
}
