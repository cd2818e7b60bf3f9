/*
 * Maps one login_tokens row to a TokenEntry, reading columns by name and converting the last_login
 * SQL timestamp to an Instant.
 */
package com.welvitro.virtserver.db.tokens;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class TokenEntryMapper implements RowMapper<TokenEntry> {
    @Override
    public TokenEntry map(ResultSet resultSet, StatementContext statementContext) throws SQLException {
        TokenEntry tokenEntry = new TokenEntry();
        tokenEntry.setId(resultSet.getLong("id"));
        tokenEntry.setUserId(resultSet.getLong("user_id"));
        tokenEntry.setToken(resultSet.getString("token"));
        // getBoolean and getLong return false and 0 for SQL NULL, so a null is_active reads as
        // inactive and a null client reads as id 0, which TokenClient.from turns into
        // CUSTOM_CLIENT.
        tokenEntry.setActive(resultSet.getBoolean("is_active"));
        // getTimestamp returns null for a SQL NULL last_login, which is kept as a null last login.
        Timestamp lastLogin = resultSet.getTimestamp("last_login");
        tokenEntry.setLastLogin(lastLogin == null ? null : lastLogin.toInstant());
        tokenEntry.setClient(resultSet.getLong("client"));

        return tokenEntry;
    }
}
