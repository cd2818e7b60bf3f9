/*
 * Prepares the database before the server uses it, in a fixed order. It rejects an H2 database
 * that still needs migration and stops if the Liquibase changelog lock is set. It then applies
 * migrations.xml through the Dropwizard migrate command. Finally it initializes the user and
 * string-property singletons against the migrated schema.
 */
package com.welvitro.virtserver.db;

import com.welvitro.readyapi.utils.DatabaseUtils;
import com.welvitro.readyapi.utils.DatabaseValidationException;
import com.welvitro.virtserver.config.VirtServerConfiguration;
import com.welvitro.virtserver.db.properties.StringProperties;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.util.ExitHandler;

import io.dropwizard.db.DataSourceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseInitializer {

    public static final String DATABASE_MIGRATION_SCRIPT_FILE_NAME = "migrations.xml";
    private static final Logger log = LoggerFactory.getLogger(DatabaseInitializer.class);

    private DatabaseInitializer() {

    }

    /**
     * The lock check comes before the migration so a stale lock ends startup with an explanatory
     * message. The user and property stores are initialized only after migration, so they see the
     * current schema.
     */
    public static void initializeDb(VirtServerConfiguration configuration) throws Exception {
        DataSourceFactory dataSourceFactory = configuration.getDataSourceFactory();

        h2Migration(dataSourceFactory);

        new DatabaseShutdownUtil().shutdownIfDbLocked(dataSourceFactory);

        new RunnableDbMigrateCommand(configuration, DATABASE_MIGRATION_SCRIPT_FILE_NAME).run();

        VirtServerUsers.getInstance().initialize(configuration);

        StringProperties.getInstance().initialize(dataSourceFactory.getUrl(), dataSourceFactory.getUser(), dataSourceFactory.getPassword() );

    }

    /**
     * An unparseable URL ends the process through ExitHandler with status -1. A null database name
     * skips the check. A needed migration is reported by throwing, which leaves handling to the
     * caller of initializeDb.
     */
    private static void h2Migration(DataSourceFactory dataSourceFactory) throws DatabaseValidationException {
        String databaseName;
        try {
            databaseName = DatabaseUtils.findDatabaseName(dataSourceFactory.getUrl());
        } catch (DatabaseValidationException e) {
            log.error(e.getMessage(), e);
            ExitHandler.exit(-1);
            // Only needed so databaseName is definitely assigned for the compiler; control
            // normally does not continue past the exit.
            return;
        }

        if (databaseName != null && DatabaseUtils.migrationNeeded(databaseName)) {
            String message = "H2 database migration is required. For more information, please go to " +
                    "https://docs.example/virtserver/docs/installation/h2-migration.html";
            throw new DatabaseValidationException(message);
        }
    }

}
