package com.welvitro.virtserver.db.dao;

import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

/**
 * Used to deal with the liquibase migration lock.
 */
public interface DatabaseChangelogLockDAO {
    @SqlQuery("select locked from databasechangeloglock")
    boolean isLocked();

    /**
     * Clears the flag on every row, whoever currently holds the lock.
     */
    @SqlUpdate("update databasechangeloglock set locked = false")
    void unlock();
}
