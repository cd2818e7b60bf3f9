/*
 * Inspects the Liquibase DATABASECHANGELOGLOCK table through JDBI and, when the lock is set,
 * either stops the process or clears the lock. Both public methods go through
 * executeIfThereIsADatabaseChangelogLockTable. It opens a handle, looks the table up in JDBC
 * metadata, and passes an on-demand DAO to the given action only if the table exists. When the
 * table does not exist, as on a database that has never been migrated, neither method does
 * anything.
 */
package com.welvitro.virtserver.db;

import com.welvitro.virtserver.db.dao.DatabaseChangelogLockDAO;
import com.welvitro.virtserver.util.ExitHandler;

import io.dropwizard.db.DataSourceFactory;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Consumer;

import org.jdbi.v3.core.Handle;
import org.jdbi.v3.core.Jdbi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseShutdownUtil {
    private static final Logger LOG = LoggerFactory.getLogger(DatabaseShutdownUtil.class);

    private static final int EXIT_ON_ERROR_STATUS = -1;


    /**
     * Called by DatabaseInitializer before migrations run, so a leftover lock is reported instead
     * of migrations being attempted.
     */
    public void shutdownIfDbLocked(DataSourceFactory dataSourceFactory) throws SQLException {
        executeIfThereIsADatabaseChangelogLockTable(dataSourceFactory,
                databaseChangelogDAO -> shutdownIfDbLocked(dataSourceFactory, databaseChangelogDAO)
        );
    }

    public void unlockIfDbLocked(DataSourceFactory dataSourceFactory) throws SQLException {
        executeIfThereIsADatabaseChangelogLockTable(dataSourceFactory, this::unlockIfDbLocked);
    }

    /**
     * The Jdbi comes from the JdbiUtils cache, so repeated calls with the same URL and credentials
     * reuse one instance. The handle opened here is only used for the metadata lookup and closes
     * at the end of the try block.
     */
    private void executeIfThereIsADatabaseChangelogLockTable(DataSourceFactory dataSourceFactory, Consumer<DatabaseChangelogLockDAO> action) throws SQLException {
        Jdbi jdbi = JdbiUtils.createJdbi(dataSourceFactory.getUrl(), dataSourceFactory.getUser(), dataSourceFactory.getPassword());

        try (Handle handle = jdbi.open()) {

            DatabaseMetaData metaData = handle.getConnection().getMetaData();
            // Null catalog and schema arguments mean the lookup is not narrowed by catalog or
            // schema; the table name is matched as written, in upper case.
            ResultSet tables = metaData.getTables(null, null, "DATABASECHANGELOGLOCK", null);

            if (tables.next()) {
                // An on-demand DAO acquires its own connection for each method call rather than
                // using the handle opened above.
                DatabaseChangelogLockDAO databaseChangelogDAO = jdbi.onDemand(DatabaseChangelogLockDAO.class);
                action.accept(databaseChangelogDAO);
            }
        }
    }


    /**
     * Clears the lock only when it is set, so calling this on an unlocked database changes
     * nothing.
     */
    private void unlockIfDbLocked(DatabaseChangelogLockDAO databaseChangelogDAO) {
        if (databaseChangelogDAO.isLocked()) {
            databaseChangelogDAO.unlock();
        }
    }

    /**
     * Exits with status -1 after logging manual recovery steps, rather than clearing the lock
     * automatically as unlockIfDbLocked does.
     */
    private void shutdownIfDbLocked(DataSourceFactory dataSourceFactory, DatabaseChangelogLockDAO databaseChangelogDAO) {
        if (databaseChangelogDAO.isLocked()) {
            @SuppressWarnings("SpellCheckingInspection")
            String logMessage = "Service can not start because the database changelog lock is set for database with url " + dataSourceFactory.getUrl() + ", " +
                    "this can happen if the service is stopped abruptly. To resolve this: \n" +
                    " 1. Ensure no instance of any service is currently connected to the database. \n" +
                    " 2. Make a backup of the database. \n" +
                    " 3. Then connect to the original database with a database viewer and set the value for column LOCKED in table DATABASECHANGELOGLOCK to false.";

            LOG.error(logMessage);
            ExitHandler.exit(EXIT_ON_ERROR_STATUS);

        }
    }

}
