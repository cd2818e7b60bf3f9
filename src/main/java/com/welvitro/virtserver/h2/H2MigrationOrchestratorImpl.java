/*
 * Implements the H2 migration orchestrator as a no-op that reports no migration info.
 */
package com.welvitro.virtserver.h2;

import com.welvitro.ready.db.h2.migration.H2MigrationOrchestrator;

public class H2MigrationOrchestratorImpl implements H2MigrationOrchestrator {
    @Override
    public void orchestrate() {

    }

    @Override
    public String getH2MigrationInfo() {
        // Callers get null here, not an empty string, so they must null-check.
        return null;
    }
}
