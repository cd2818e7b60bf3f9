/*
 * Captures a finished mock result as a plain snapshot that Jackson can write and read, with JMS,
 * JDBC and TCP subclasses chosen by a type property. The copying constructor calls
 * populateFromRealResult, which copies the timestamp, status code and assertion results, notes
 * whether the source is a WsdlMockResult, and wraps the request, response and operation in their
 * own facades. Getters without JsonIgnore expose those values as JSON properties. The
 * response-writing, header and timing methods are no-ops or return empty values.
 */
package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.welvitro.servicev.core.model.SerializableMockRequestFacade;
import com.welvitro.servicev.core.model.SerializableMockResponseFacade;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResultFacade;
import com.welvitro.servicev.core.model.jdbc.JdbcMockResultFacade;
import com.welvitro.servicev.core.model.jms.JmsMockResultFacade;

import java.io.IOException;
import java.util.List;

/**
 * On reading, Jackson picks the class from the type property, so "JDBC" yields a
 * JdbcMockResultFacade; visible = true also passes that value on to the JsonCreator constructor.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type",
        visible = true
)
@JsonSubTypes({
        @JsonSubTypes.Type(value = JmsMockResultFacade.class, name = "JMS"),
        @JsonSubTypes.Type(value = JdbcMockResultFacade.class, name = "JDBC"),
        @JsonSubTypes.Type(value = TcpMockResultFacade.class, name = "TCP")
})
public class SerializableMockResultFacade implements MockResult<GenericMockRequest, GenericMockResponse> {

    public static final String FACADE_TYPE_SOAP_REST = "SOAP/REST";

    private SerializableMockRequestFacade mockRequest;
    private SerializableMockResponseFacade mockResponse;
    private SerializableMockOperationFacade mockOperation;
    private long timeStamp;
    private boolean wsdlResult;
    private List<VirtAssertionResult> assertionResults;
    private int statusCode;


    // The initializer runs before either constructor body, so the copying constructor keeps
    // SOAP/REST, while the JsonCreator constructor replaces it with the value taken from the JSON.
    private String type = FACADE_TYPE_SOAP_REST;

    // The other fields start at their defaults here: null for objects, zero for numbers and false
    // for wsdlResult.
    @JsonCreator
    public SerializableMockResultFacade(@JsonProperty("type") String type) {
        this.type = type;
    }

    // Subclasses can call the protected populateFromRealResult from their own constructors to
    // share this copying logic.
    public SerializableMockResultFacade(MockResult actualMockResult) {
        populateFromRealResult(actualMockResult);
    }

    protected void populateFromRealResult(MockResult actualMockResult) {
        // A null result leaves every field at its default, so the request, response and operation
        // facades also stay null.
        if (actualMockResult != null) {
            this.timeStamp = actualMockResult.getTimestamp();
            this.statusCode = actualMockResult.getStatusCode();
            // Records the concrete type as a boolean, read back through isWsdlResult, because this
            // facade's own class is not a WsdlMockResult.
            this.wsdlResult = actualMockResult instanceof WsdlMockResult;
            this.assertionResults = actualMockResult.getAssertionResults();
            // Each wrapper is built from whatever the live result returns, and the operation
            // facade keeps only the operation's name.
            this.mockRequest = new SerializableMockRequestFacade(actualMockResult.getMockRequest());
            this.mockResponse = new SerializableMockResponseFacade(actualMockResult.getMockResponse());
            this.mockOperation = new SerializableMockOperationFacade(actualMockResult.getMockOperation());
        }
    }

    @Override
    public SerializableMockRequestFacade getMockRequest() {
        return mockRequest;
    }

    @Override
    @JsonIgnore
    public StringToStringsMap getResponseHeaders() {
        return null;
    }

    @Override
    @JsonIgnore
    public String getResponseContent() {
        return null;
    }

    @Override
    @JsonIgnore
    public String getRoutedResponseContent() {
        return null;
    }

    // Declared as MockResponse although the field holds the serializable facade, so a caller that
    // needs the facade type must cast.
    @Override
    public MockResponse getMockResponse() {
        return mockResponse;
    }

    @Override
    public MockOperation getMockOperation() {
        return mockOperation;
    }

    @Override
    @JsonIgnore
    public ActionList getActions() {
        return null;
    }

    // The time taken is not captured, so it reads as zero, and setTimeTaken drops any value it is
    // given.
    @Override
    @JsonIgnore
    public long getTimeTaken() {
        return 0;
    }

    @Override
    @JsonIgnore
    public void setTimeTaken(long value) {

    }

    // Together with setTimestamp, forms the JSON timestamp property; its name comes from these
    // accessors, not from the timeStamp field.
    @Override
    public long getTimestamp() {
        return timeStamp;
    }

    public void setTimestamp(long timestamp) {
        this.timeStamp = timestamp;
    }

    @Override
    @JsonIgnore
    public void finish(boolean closeResponse) {

    }

    // Returns a zero-length array rather than null, so callers can read its length without a null
    // check.
    @Override
    @JsonIgnore
    public byte[] getRawResponseData() {
        return new byte[0];
    }

    @Override
    @JsonIgnore
    public void addHeader(String headerName, String decodedHeaderValue) {

    }

    @Override
    @JsonIgnore
    public boolean isCommitted() {
        return false;
    }

    @JsonIgnore
    @Override
    public void setResponseContent(String responseContent) {
        //we don't support it here yet.
    }

    @JsonIgnore
    @Override
    public void setRoutedResponseContent(String routedResponseContent) {

    }

    @JsonIgnore
    @Override
    public void setContentType(String contentTypeHttpHeader) {

    }

    @JsonIgnore
    @Override
    public void writeRawResponseData(byte[] content) throws IOException {

    }

    @Override
    public List<VirtAssertionResult> getAssertionResults() {
        return assertionResults;
    }

    @JsonIgnore
    @Override
    public MessageExchange getMessageExchange() {
        return null;
    }

    @JsonIgnore
    @Override
    public void setMessageExchange(MessageExchange messageExchange) {

    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    @JsonIgnore
    public void addAssertionResult(VirtAssertionResult result) {

    }


    // Not part of the interface; as a boolean is-getter it is written as the wsdlResult JSON
    // property.
    public boolean isWsdlResult() {
        return wsdlResult;
    }
}
