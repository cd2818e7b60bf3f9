package com.welvitro.ready.db.h2.migration;

/**
 * Moves a database kept in an older H2 file format to the current one.
 */
public interface H2MigrationOrchestrator {
    void orchestrate();

    /**
     * A text about the migration for the user, or null when there is none.
     */
    String getH2MigrationInfo();
}
