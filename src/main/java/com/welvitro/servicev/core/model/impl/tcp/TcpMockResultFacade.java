/*
 * Serializable snapshot of a TcpMockResult, tagged with the TCP facade type, that holds request
 * and response facades in place of the live objects so the exchange can be stored and shown in
 * history.
 */
package com.welvitro.servicev.core.model.impl.tcp;

import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.servicev.core.model.impl.SerializableMockResultFacade;

public class TcpMockResultFacade extends SerializableMockResultFacade implements MockResult<GenericMockRequest, GenericMockResponse> {
    public static final String FACADE_TYPE = "TCP";
    private TcpMockRequestFacade mockRequestFacade;
    private TcpMockResponseFacade mockResponseFacade;

    @JsonCreator
    public TcpMockResultFacade(@JsonProperty("type") String type) {
        super(FACADE_TYPE);
    }

    /**
     * The superclass copies the shared result fields first. The request and response are then each
     * wrapped in their own facade built from the live result.
     */
    public TcpMockResultFacade(TcpMockResult actualMockResult) {
        super(FACADE_TYPE);
        populateFromRealResult(actualMockResult);

        this.mockRequestFacade = new TcpMockRequestFacade(actualMockResult.getMockRequest());
        this.mockResponseFacade = new TcpMockResponseFacade(actualMockResult.getMockResponse());
    }

    public TcpMockRequestFacade getMockRequestFacade() {
        return mockRequestFacade;
    }

    public TcpMockResponseFacade getMockResponseFacade() {
        return mockResponseFacade;
    }
}
