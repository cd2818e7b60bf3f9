/*
 * Turns one string_properties result row into a StringPropertiesEntry by reading the id, name and
 * property_value columns by name.
 */
package com.welvitro.virtserver.db.properties;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class StringPropertiesEntryMapper implements RowMapper<StringPropertiesEntry> {
    @Override
    public StringPropertiesEntry map(ResultSet resultSet, StatementContext statementContext) throws SQLException {
        StringPropertiesEntry stringPropertiesEntry = new StringPropertiesEntry();
        stringPropertiesEntry.setId(resultSet.getLong("id"));
        stringPropertiesEntry.setName(resultSet.getString("name"));
        // The column is property_value while the entry field is value; a SQL NULL comes back as a
        // null value.
        stringPropertiesEntry.setValue(resultSet.getString("property_value"));
        return stringPropertiesEntry;
    }
}
