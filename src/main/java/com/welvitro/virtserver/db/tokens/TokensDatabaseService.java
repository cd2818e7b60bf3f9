/*
 * Links Tokens to TokensDAO: initialize builds a Jdbi from the connection details and an on-demand
 * DAO, and the other methods forward to it. The addToken variants also build the TokenEntry the
 * cache stores, from the same arguments they write to the database.
 */
package com.welvitro.virtserver.db.tokens;

import com.welvitro.virtserver.db.JdbiUtils;

import java.time.Instant;
import java.util.List;

import org.jdbi.v3.core.Jdbi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokensDatabaseService {
    private static final Logger log = LoggerFactory.getLogger(TokensDatabaseService.class);

    private TokensDAO tokensDAO;

    TokensDatabaseService() {
    }

    /**
     * Must run before any other method, because tokensDAO is null until then.
     */
    void initialize(String url, String userName, String password) {
        Jdbi jdbi = JdbiUtils.createJdbi(url, userName, password);
        tokensDAO = jdbi.onDemand(TokensDAO.class);
    }

    List<TokenEntry> getTokens() {
        List<TokenEntry> result = tokensDAO.getTokens();
        return result;
    }

    // The DAO returns the update count, which is used here as the record id.
    TokenEntry addToken(long userId, long clientId, String ticket, boolean isActive, Instant instant) {
        long mayBeRecordId = tokensDAO.addToken(userId, ticket, isActive, instant, clientId);
        TokenEntry tokenEntry = new TokenEntry(mayBeRecordId, userId, ticket, isActive, instant, clientId);
        return tokenEntry;
    }

    TokenEntry addToken(long userId, long clientId, String ticket, boolean isActive) {
        long mayBeRecordId = tokensDAO.addToken(userId, ticket, isActive, clientId);
        // The entry gets a null last login to match the row, which is inserted without one.
        TokenEntry tokenEntry = new TokenEntry(mayBeRecordId, userId, ticket, isActive, null, clientId);
        return tokenEntry;
    }

    void updateLastLogin(long user_id, long clientId, Instant timestamp) {
        tokensDAO.updateLastLogin(user_id, clientId, timestamp);
    }

    /**
     * Writes the given flag to is_active; Tokens uses it to deactivate tokens and, through
     * setActive, to set either value.
     */
    void updateExpired(long user_id, long clientId, boolean isActive){
        tokensDAO.updateActive(user_id, clientId, isActive);
    }

    void updateRecord(long userId, long clientId, String ticket, boolean isActive, Instant instant) {
        tokensDAO.updateRecord(userId, clientId, ticket, isActive, instant);
    }
}
