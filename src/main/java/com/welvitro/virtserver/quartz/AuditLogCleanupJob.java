/*
 * Deletes audit log records older than a configured retention period each time it runs. run checks
 * the removal preference and only then calls clean. clean turns the configured amount and unit
 * into a cutoff instant and hands it to the audit DAO.
 */
package com.welvitro.virtserver.quartz;

import com.google.inject.Inject;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.db.dao.AuditDAO;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This job runs the audit log cleanup job if the removeOldAuditLogs preference is set to true.
 */
public class AuditLogCleanupJob implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuditLogCleanupJob.class);

    private final ConfigurationContainer configurationContainer;
    private final AuditDAO auditDAO;

    @Inject
    public AuditLogCleanupJob(ConfigurationContainer configurationContainer, AuditDAO auditDAO) {
        this.configurationContainer = configurationContainer;
        this.auditDAO = auditDAO;
    }

    @Override
    public void run() {
        if (configurationContainer.isRemoveOldAuditLogs()) {
            LOGGER.debug("Running AuditLogCleanupJob");
            clean();
        }
    }

    private void clean() {
        // Years, months and weeks become fixed day counts of 365, 30 and 7, because Instant.minus
        // only accepts units up to DAYS. For example, a keep time of 2 YEARS becomes 730 days
        // before now.
        if (configurationContainer.getKeepAuditLogUnit().equals(ChronoUnit.YEARS)) {
            auditDAO.deleteOldAuditInfo(Instant.now().minus(configurationContainer.getKeepAuditLogTime() * 365, ChronoUnit.DAYS));
        } else if (configurationContainer.getKeepAuditLogUnit().equals(ChronoUnit.MONTHS)) {
            auditDAO.deleteOldAuditInfo(Instant.now().minus(configurationContainer.getKeepAuditLogTime() * 30, ChronoUnit.DAYS));
        } else if (configurationContainer.getKeepAuditLogUnit().equals(ChronoUnit.WEEKS)) {
            auditDAO.deleteOldAuditInfo(Instant.now().minus(configurationContainer.getKeepAuditLogTime() * 7, ChronoUnit.DAYS));
        } else {
            // DAYS and smaller units go straight to Instant.minus without conversion.
            auditDAO.deleteOldAuditInfo(Instant.now().minus(configurationContainer.getKeepAuditLogTime(), configurationContainer.getKeepAuditLogUnit()));
        }
    }
}
