package com.welvitro.servicev.core.model.impl.tcp;

import com.welvitro.servicev.core.model.VirtResponse;

/**
 * What a TCP virt answered to one framed request: the request and the mock result holding the
 * response written back to the client.
 */
public class TcpVirtResponse implements VirtResponse {

    private final TcpVirtRequest virtRequest;
    private final TcpMockResult mockResult;

    public TcpVirtResponse(TcpVirtRequest virtRequest, TcpMockResult mockResult) {
        this.virtRequest = virtRequest;
        this.mockResult = mockResult;
    }
}
