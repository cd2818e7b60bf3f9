package com.welvitro.servicev.core.model.impl.jdbc;

import com.welvitro.servicev.core.model.VirtRequest;
import com.welvitro.servicev.jdbc.driver.StatementKey;

/**
 * One statement received by a JDBC virt. The timestamp is taken when the object is created.
 */
public class JdbcVirtRequest implements VirtRequest {

    private final long timestamp = System.currentTimeMillis();
    private final StatementKey statementKey;

    public JdbcVirtRequest(StatementKey statementKey) {
        this.statementKey = statementKey;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public String getSchema() {
        return statementKey.getSchema();
    }

    public String getCatalog() {
        return statementKey.getCatalog();
    }

    public String getSql() {
        return statementKey.getSql();
    }
}
