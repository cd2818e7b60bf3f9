/*
 * Wraps a JdbcMockResult as a serializable record tagged with the type "JDBC", pairing a request
 * facade and a response facade built from the result's request and response.
 */
package com.welvitro.servicev.core.model.jdbc;

import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.servicev.core.model.impl.SerializableMockResultFacade;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResult;

/**
 * Facade Class: an alternative way to serialize/deserialize JdbcMockResult.
 */
public class JdbcMockResultFacade extends SerializableMockResultFacade implements MockResult<GenericMockRequest, GenericMockResponse> {

    public static final String FACADE_TYPE = "JDBC";

    private JdbcMockRequestFacade mockRequestFacade;
    private JdbcMockResponseFacade mockResponseFacade;

    /**
     * Used by Jackson: the incoming type value is ignored, the tag is always FACADE_TYPE, and both
     * facades start out null.
     */
    @JsonCreator
    public JdbcMockResultFacade(@JsonProperty("type") String type) {
        super(FACADE_TYPE);
    }

    public JdbcMockResultFacade(JdbcMockResult actualMockResult) {
        super(FACADE_TYPE);
        // The superclass helper copies the common result data before the request and response are
        // converted.
        populateFromRealResult(actualMockResult);

        mockRequestFacade = new JdbcMockRequestFacade(actualMockResult.getMockRequest());
        mockResponseFacade = new JdbcMockResponseFacade(actualMockResult.getMockResponse());
    }

    public JdbcMockRequestFacade getMockRequestFacade() {
        return mockRequestFacade;
    }

    public JdbcMockResponseFacade getMockResponseFacade() {
        return mockResponseFacade;
    }

}
