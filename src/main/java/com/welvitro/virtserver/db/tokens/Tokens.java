/*
 * Guice singleton that keeps an in-memory cache of login tokens, keyed by user id and then by
 * TokenClient and mirrored in the login_tokens table. The constructor loads every stored row
 * through TokensDatabaseService. After that, lookups read only the cache, and each mutating method
 * writes to the database first and then updates the cached TokenEntry. All public methods are
 * synchronized on the instance. updateUsersExpiryState uses TokenInformationFactory to read each
 * active token's creation time and deactivates those past the allowed age.
 */
package com.welvitro.virtserver.db.tokens;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.virtserver.config.VirtServerConfiguration;
import com.welvitro.virtserver.security.utils.TokenInformation;

import io.dropwizard.db.DataSourceFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class Tokens {
    private final TokenInformationFactory tokenInformationFactory;
    private TokensDatabaseService tokensDatabaseService;
    /**
     * Filled in initialize and only added to afterwards; no method here removes a user.
     */
    private Map<Long, UserTokens> usersMap;

    @Inject
    public Tokens(VirtServerConfiguration configuration, TokenInformationFactory tokenInformationFactory) {
        this.tokenInformationFactory = tokenInformationFactory;
        DataSourceFactory dataSourceFactory = configuration.getDataSourceFactory();
        // Database setup and the full load run inside the constructor, so a database error during
        // loading propagates out of construction.
        initialize(dataSourceFactory.getUrl(), dataSourceFactory.getUser(), dataSourceFactory.getPassword());
    }

    /**
     * Creates and registers an empty UserTokens on first use, so the result is never null.
     */
    private UserTokens getUserTokens(long userId) {
        UserTokens result = usersMap.get(userId);
        if (result == null) {
            result = new UserTokens(userId);
            usersMap.put(userId, result);
        }

        return result;
    }

    private void addRecord(TokenEntry tokenEntry) {
        long userId = tokenEntry.getUserId();
        long clientId = tokenEntry.getClient();
        // Rows whose client id is not 1, 2 or 3 all map to CUSTOM_CLIENT, so several such rows for
        // one user share a single cache key.
        TokenClient tokenClient = TokenClient.from(clientId);

        UserTokens userTokens = getUserTokens(userId);
        userTokens.put(tokenClient, tokenEntry);
    }

    private void initialize(String url, String userName, String password) {
        tokensDatabaseService = new TokensDatabaseService();
        tokensDatabaseService.initialize(url, userName, password);
        // The map must exist before the load below, because addRecord writes into it.
        usersMap = new HashMap<>();

        List<TokenEntry> tokenEntryList = tokensDatabaseService.getTokens();

        for(TokenEntry tokenEntry : tokenEntryList) {
            addRecord(tokenEntry);
        }
    }

    /**
     * Does nothing when the user or client has no cached token; the database is not consulted in
     * that case.
     */
    public synchronized void updateLastLogin(long user_id, TokenClient client, Instant timestamp) {
        if (!usersMap.containsKey(user_id)) {
            return;
        }

        UserTokens userTokens = usersMap.get(user_id);
        if (!userTokens.containsKey(client)) {
            return;
        }

        tokensDatabaseService.updateLastLogin(user_id, client.getId(), timestamp);
        TokenEntry tokenEntry = userTokens.get(client);
        tokenEntry.setLastLogin(timestamp);
    }

    public synchronized void setActive(long user_id, TokenClient client, boolean isActive){
        if (!usersMap.containsKey(user_id)) {
            return;
        }

        UserTokens userTokens = usersMap.get(user_id);
        if (!userTokens.containsKey(client)) {
            return;
        }

        // updateExpired writes the given flag to is_active, so passing true reactivates the token.
        tokensDatabaseService.updateExpired(user_id, client.getId(), isActive);
        TokenEntry tokenEntry = userTokens.get(client);
        tokenEntry.setActive(isActive);
    }

    public synchronized boolean exist(long userId, TokenClient client){
        boolean result = false;
        if (!usersMap.containsKey(userId)) {
            return result;
        }

        UserTokens userTokens = usersMap.get(userId);
        result = userTokens.containsKey(client);
        return result;
    }

    public synchronized TokenEntry find(long userId, TokenClient client){
        if (!usersMap.containsKey(userId)) {
            return null;
        }

        UserTokens userTokens = usersMap.get(userId);
        if (!userTokens.containsKey(client)) {
            return null;
        }

        TokenEntry tokenEntry = userTokens.get(client);
        return tokenEntry;
    }

    /**
     * Returns false without touching the database when a token for this user and client is already
     * cached; otherwise it inserts a row with no last login.
     */
    public synchronized boolean add(long userId, TokenClient client, String token, boolean isActive){
        if (exist(userId, client)){
            return false;
        }

        TokenEntry tokenEntry = tokensDatabaseService.addToken(userId, client.getId(), token, isActive);
        addRecord(tokenEntry);

        return true;
    }

    // Replaces the token of an existing user/client pair or stores a new one.
    public synchronized boolean login(long userId, TokenClient client, String token, boolean isActive) {
        // One timestamp is used for both the database and the cache, so the two agree.
        Instant instant = Instant.now();

        TokenEntry tokenEntry = find(userId, client);

        if (tokenEntry != null){
            tokensDatabaseService.updateRecord(userId, client.getId(), token, isActive, instant);
            tokenEntry.setToken(token);
            tokenEntry.setActive(isActive);
            tokenEntry.setLastLogin(instant);
        } else {
            tokenEntry = tokensDatabaseService.addToken(userId, client.getId(), token, isActive, instant);
            addRecord(tokenEntry);
        }

        return true;
    }

    // Deactivates active tokens older than liveTime milliseconds, as well as tokens that can't be read.
    public synchronized void updateUsersExpiryState(long liveTime){
        List<TokenEntry> expiredTokens = new ArrayList<>();
        // Example: with liveTime 3600000, a token created 3600001 ms ago is expired, while one
        // exactly 3600000 ms old is kept, because the test is strictly greater than.
        long currentTime = new Date().getTime();

        for (Map.Entry<Long, UserTokens> item : usersMap.entrySet()) {
            UserTokens usersToken = item.getValue();
            List<TokenEntry> userTokens = usersToken.getTokens();

            // Inactive tokens are skipped, so they are never parsed or rewritten.
            for (TokenEntry tokenEntry : userTokens) {
                if (!tokenEntry.isActive()) {
                    continue;
                }

                String tokenString = tokenEntry.getToken();

                try {
                    TokenInformation tokenInformation = tokenInformationFactory.getTokenInformation(tokenString);
                    long creationDateValue = tokenInformation.getCreateDate();
                    long timeDelta = currentTime - creationDateValue;
                    if (timeDelta > liveTime) {
                        expiredTokens.add(tokenEntry);
                    }
                } catch (Exception exception) {
                    expiredTokens.add(tokenEntry);
                }
            }
        }

        // Expired entries are collected first and written after the loop, which keeps the database
        // calls out of the map iteration.
        for(TokenEntry expiredToken : expiredTokens) {
            long userId = expiredToken.getUserId();
            long clientId = expiredToken.getClient();
            // Writes the stored client id, since unknown ids collapse to one cache key.
            tokensDatabaseService.updateExpired(userId, clientId, false);
            expiredToken.setActive(false);
        }
    }

}
