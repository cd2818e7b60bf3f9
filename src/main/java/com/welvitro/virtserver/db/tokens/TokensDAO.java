/*
 * Jdbi SQL Object interface over the login_tokens table, where a row is addressed by the pair of
 * user_id and client. It reads every row to fill the cache and inserts a token with or without a
 * last login. It can update the last login alone, the active flag alone, or the token, flag and
 * last login together.
 */
package com.welvitro.virtserver.db.tokens;

import java.time.Instant;
import java.util.List;

import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

interface TokensDAO {
    String USER_ID_COLUMN_NAME = "user_id";
    String TOKEN_COLUMN_NAME = "token";
    String IS_ACTIVE_COLUMN_NAME = "is_active";
    String LAST_LOGIN_COLUMN_NAME = "last_login";
    String CLIENT_COLUMN_NAME = "client";

    @RegisterRowMapper(TokenEntryMapper.class)
    @SqlQuery("select * from login_tokens")
    List<TokenEntry> getTokens();

    @SqlUpdate("insert into login_tokens (user_id, token, is_active, last_login, client) " +
            "values (:user_id, :token, :is_active, :last_login, :client)")
    int addToken(@Bind("user_id") long userId,
                 @Bind("token") String token,
                 @Bind("is_active") boolean isActive,
                 @Bind("last_login") Instant lastLogin,
                 @Bind("client") long clientId);

    /**
     * Omits last_login, so the column takes whatever default the table gives it.
     */
    @SqlUpdate("insert into login_tokens (user_id, token, is_active, client) " +
            "values (:user_id, :token, :is_active, :client)")
    int addToken(@Bind("user_id") long userId,
                 @Bind("token") String token,
                 @Bind("is_active") boolean isActive,
                 @Bind("client") long clientId);

    /**
     * The where clause matches every row with this user and client, so if several rows share the
     * pair, all of them are updated.
     */
    @SqlUpdate("update login_tokens set last_login = :last_login where (user_id = :user_id) and (client = :client)")
    void updateLastLogin(@Bind("user_id") long userId, @Bind("client") long clientId, @Bind("last_login") Instant lastLogin);

    @SqlUpdate("update login_tokens set is_active = :is_active where (user_id = :user_id) and (client = :client)")
    void updateActive(@Bind("user_id") long userId, @Bind("client") long clientId, @Bind("is_active") boolean isActive);

    /**
     * Updates nothing when no row matches; Tokens calls this only after finding a cached entry.
     */
    @SqlUpdate("update login_tokens " +
            "set token = :token, is_active = :is_active, last_login = :last_login " +
            "where (user_id = :user_id) and (client = :client)")
    void updateRecord(@Bind("user_id") long userId,
                    @Bind("client") long clientId,
                    @Bind("token") String token,
                    @Bind("is_active") boolean isActive,
                    @Bind("last_login") Instant lastLogin);
}
