/*
 * Holds one TCP request's raw bytes and the time the object was created. getRequestData and
 * getBinaryData return the same array, and setBinaryData replaces it without changing the
 * timestamp.
 */
package com.welvitro.servicev.core.model.impl.tcp;

import com.welvitro.servicev.core.model.VirtRequest;

public class TcpVirtRequest implements VirtRequest, TcpDataHolder {

    private final long timestamp = System.currentTimeMillis();
    private byte[] requestData;

    public TcpVirtRequest(byte[] requestData) {
        this.requestData = requestData;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getRequestData() {
        return requestData;
    }

    @Override
    public byte[] getBinaryData() {
        return requestData;
    }

    @Override
    public void setBinaryData(byte[] binaryData) {
        this.requestData = binaryData;
    }
}
