package com.welvitro.servicev.core.model.jdbc;

/**
 * A statement received by a JDBC virt: its SQL and the schema and catalog it runs on.
 */
public interface JdbcMockRequestView {

    String getSchema();

    String getCatalog();

    String getSql();
}
