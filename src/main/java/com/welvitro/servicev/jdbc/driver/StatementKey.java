package com.welvitro.servicev.jdbc.driver;

import java.util.Objects;

/**
 * What a statement of a JDBC virt is recognised by: the SQL (with the bound values filled in for
 * prepared statements) and the schema and catalog of the connection it runs on.
 */
public class StatementKey {
    private final String schema;
    private final String catalog;
    private final String sql;

    public StatementKey(String schema, String catalog, String sql) {
        this.schema = schema;
        this.catalog = catalog;
        this.sql = sql;
    }

    public String getSchema() {
        return schema;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSql() {
        return sql;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatementKey)) {
            return false;
        }
        StatementKey that = (StatementKey) obj;
        return Objects.equals(sql, that.sql) && Objects.equals(schema, that.schema) && Objects.equals(catalog, that.catalog);
    }

    @Override
    public int hashCode() {
        return Objects.hash(schema, catalog, sql);
    }

    @Override
    public String toString() {
        return "'" + sql + "' (schema: '" + schema + "', catalog: '" + catalog + "')";
    }
}
