package com.welvitro.servicev.core.model.impl.tcp;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

/**
 * Internal object used to store the facade of mock response.
 * Used to create actual mock response and store for displaying in history
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class TcpMockResponseFacade implements Serializable, TcpDataHolder {
    /**
     * Jackson reads and writes these fields directly, because the annotation above hides getters
     * and setters from it.
     */
    private byte[] data;
    private String name;

    /**
     * Used to initialize from the actual mock response
     */
    public TcpMockResponseFacade(TcpMockResponse mockResponse) {
        // mockResponse must not be null, since both values are read from it here. The byte array
        // reference is kept as is and not copied.
        this.name = mockResponse.getName();
        this.data = mockResponse.getBinaryData();
    }

    // For Json
    public TcpMockResponseFacade() {

    }

    @Override
    public byte[] getBinaryData() {
        return data;
    }

    @Override
    public void setBinaryData(byte[] binaryData) {
        this.data = binaryData;
    }

    public String getName() {
        return name;
    }
}
