/*
 * Copies every user with its roles from one user database into another and returns a map from each
 * old user id to the id the target assigned. Users come from getAllUsers, already merged by login,
 * and are added one at a time; an insert that throws is logged and that user is left out of the
 * map.
 */
package com.welvitro.virtserver.db.users;

import com.welvitro.virtserver.db.model.UserEntry;

import io.dropwizard.db.DataSourceFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsersMigrator {

    private static final Logger LOG = LoggerFactory.getLogger(UsersMigrator.class);

    public Map<Long, Long> migrateUsersAndRoles(DataSourceFactory userDataSourceFactory, DataSourceFactory dataSourceFactory) {
        VirtServerUserDatabaseService userDatabaseService = new VirtServerUserDatabaseService(userDataSourceFactory);
        VirtServerUserDatabaseService databaseService = new VirtServerUserDatabaseService(dataSourceFactory);

        Collection<UserEntry> userEntries = userDatabaseService.getAllUsers().values();

        LOG.warn("Migrating {} user entries", userEntries.size());

        Map<Long, Long> idTranslation = new HashMap<>();

        for (UserEntry user : userEntries) {
            try {
                // addUser returns null when the login has no content or the insert hits a
                // statement error, and that null is then stored as the new id.
                Long id = databaseService.addUser(user);

                idTranslation.put(user.getId(), id);
            } catch (Exception e) {
                LOG.error("Unable to migrate user {}", user.getLogin(), e);
            }
        }

        LOG.warn("Migrating user entries done");

        return idTranslation;
    }
}
