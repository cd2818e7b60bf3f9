/*
 * Copies the schema, catalog and SQL text out of a JdbcMockRequest into plain fields, so the
 * request can be serialized and read back through the JdbcMockRequestView getters without holding
 * the original request.
 */
package com.welvitro.servicev.core.model.jdbc;

import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockRequest;

/**
 * Introduces a facade for {@linkplain JdbcMockRequest} to control serialization-deserialization procedure.
 */
public class JdbcMockRequestFacade implements JdbcMockRequestView {

    private String schema;
    private String catalog;
    private String sql;

    public JdbcMockRequestFacade() {
    }

    /**
     * Takes a snapshot of the three values, so later changes to the source request do not show up
     * here.
     */
    public JdbcMockRequestFacade(JdbcMockRequest mockRequest) {
        this.schema = mockRequest.getSchema();
        this.catalog = mockRequest.getCatalog();
        this.sql = mockRequest.getSql();
    }

    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    public String getCatalog() {
        return catalog;
    }

    @Override
    public String getSql() {
        return sql;
    }

}
