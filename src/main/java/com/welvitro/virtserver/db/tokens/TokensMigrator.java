/*
 * Copies login tokens from one token database into another, rewriting each token's user id through
 * a map from old to new user ids. It opens a TokensDatabaseService on each data source, reads
 * every token from the first, then inserts them into the second one at a time, so an insert that
 * throws is logged and skipped without stopping the rest.
 */
package com.welvitro.virtserver.db.tokens;

import io.dropwizard.db.DataSourceFactory;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokensMigrator {

    private static final Logger LOG = LoggerFactory.getLogger(TokensMigrator.class);

    public void migrateLoginTokens(DataSourceFactory userDataSourceFactory, DataSourceFactory dataSourceFactory, Map<Long, Long> idTranslation) {
        TokensDatabaseService userDatabaseService = new TokensDatabaseService();
        userDatabaseService.initialize(userDataSourceFactory.getUrl(), userDataSourceFactory.getUser(), userDataSourceFactory.getPassword());

        TokensDatabaseService databaseService = new TokensDatabaseService();
        databaseService.initialize(dataSourceFactory.getUrl(), dataSourceFactory.getUser(), dataSourceFactory.getPassword());

        List<TokenEntry> tokens = userDatabaseService.getTokens();

        LOG.warn("Migrating {} login tokens", tokens.size());

        for (TokenEntry token : tokens) {
            // A token whose old user id has no key in the map is written with user id -1.
            Long userId = idTranslation.getOrDefault(token.getUserId(), -1L);

            try {
                databaseService.addToken(userId, token.getClient(), token.getToken(), token.isActive(), token.getLastLogin());
            } catch (Exception e) {
                LOG.error("Unable to migrate login token {}", token.getId(), e);
            }
        }

        LOG.warn("Migrating login tokens done");
    }
}
