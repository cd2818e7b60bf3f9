/*
 * Deletes usage statistics rows older than the configured usage data retention period each time it
 * runs. Unlike the audit cleanup, it has no enable flag, so every invocation cleans. The amount
 * and unit are turned into a cutoff instant that is passed to the statistics DAO.
 */
package com.welvitro.virtserver.quartz;

import com.google.inject.Inject;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.db.dao.StatisticsDAO;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This job removes usage statistics entries older than the configured keep usage data period.
 */
public class UsageTrackingCleanupJob implements Runnable {

    private final static Logger LOGGER = LoggerFactory.getLogger(UsageTrackingCleanupJob.class);

    /**
     * Fixed day counts stand in for calendar units, because Instant.minus accepts only units up to
     * DAYS.
     */
    public static final int DAYS_IN_YEAR = 365;
    public static final int DAYS_IN_MONTH = 30;
    public static final int DAYS_IN_WEEK = 7;

    private final ConfigurationContainer configurationContainer;
    private final StatisticsDAO statisticsDAO;

    @Inject
    public UsageTrackingCleanupJob(ConfigurationContainer configurationContainer, StatisticsDAO statisticsDAO) {
        this.configurationContainer = configurationContainer;
        this.statisticsDAO = statisticsDAO;
    }

    @Override
    public void run() {
        LOGGER.debug("Running UsageTrackingCleanupjob");
        // A keep time of 2 with unit MONTHS becomes 60 days, so entries before now minus 60 days
        // are cleaned.
        if (configurationContainer.getKeepUsageDataUnit().equals(ChronoUnit.YEARS)) {
            statisticsDAO.cleanOldEntries(Instant.now().minus(configurationContainer.getKeepUsageDataTime() * DAYS_IN_YEAR, ChronoUnit.DAYS));
        } else if (configurationContainer.getKeepUsageDataUnit().equals(ChronoUnit.MONTHS)) {
            statisticsDAO.cleanOldEntries(Instant.now().minus(configurationContainer.getKeepUsageDataTime() * DAYS_IN_MONTH, ChronoUnit.DAYS));
        } else if (configurationContainer.getKeepUsageDataUnit().equals(ChronoUnit.WEEKS)) {
            statisticsDAO.cleanOldEntries(Instant.now().minus(configurationContainer.getKeepUsageDataTime() * DAYS_IN_WEEK, ChronoUnit.DAYS));
        } else {
            // DAYS and smaller units are applied directly to the instant.
            statisticsDAO.cleanOldEntries(Instant.now().minus(configurationContainer.getKeepUsageDataTime(), configurationContainer.getKeepUsageDataUnit()));
        }
    }
}
