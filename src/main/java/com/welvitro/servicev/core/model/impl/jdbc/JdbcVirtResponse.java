package com.welvitro.servicev.core.model.impl.jdbc;

import com.welvitro.servicev.core.model.VirtResponse;

/**
 * What a JDBC virt answered to one statement: the request and the mock result holding the chosen
 * response.
 */
public class JdbcVirtResponse implements VirtResponse {

    private final JdbcVirtRequest virtRequest;
    private final JdbcMockResult mockResult;

    public JdbcVirtResponse(JdbcVirtRequest virtRequest, JdbcMockResult mockResult) {
        this.virtRequest = virtRequest;
        this.mockResult = mockResult;
    }
}
