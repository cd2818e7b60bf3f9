/*
 * Starts all periodic jobs on one shared scheduler thread as soon as this singleton is
 * constructed, and registers the shutdown job with the JVM. Because the pool has a single thread,
 * the jobs never overlap, and a slow job delays the others.
 */
package com.welvitro.virtserver.quartz;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for scheduling the jobs with the scheduled executor, and to redirect the shutdown process.
 */
@Singleton
public class JobScheduler {
    @Inject
    public JobScheduler(AuditLogCleanupJob auditLogCleanupJob,
                        HarLogJob harLogJob,
                        SendBackUpEventsJob sendBackUpEventsJob,
                        ShutdownJob shutdownJob,
                        UsageTrackingCleanupJob usageTrackingCleanupJob,
                        UsageTrackingJob usageTrackingJob,
                        VirtHeartbeatJob virtHeartbeatJob) {
        // If a job's run throws, the executor suppresses that job's later executions.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

        // Each job first runs immediately, since the initial delay is 0. After that it repeats
        // daily, every five minutes, hourly or every 30 seconds as given.
        scheduler.scheduleAtFixedRate(auditLogCleanupJob, 0, 1, TimeUnit.DAYS);
        scheduler.scheduleAtFixedRate(harLogJob, 0, 1, TimeUnit.DAYS);
        scheduler.scheduleAtFixedRate(sendBackUpEventsJob, 0, 5, TimeUnit.MINUTES);
        scheduler.scheduleAtFixedRate(usageTrackingCleanupJob, 0, 1, TimeUnit.DAYS);
        scheduler.scheduleAtFixedRate(usageTrackingJob, 0, 1, TimeUnit.HOURS);
        scheduler.scheduleAtFixedRate(virtHeartbeatJob, 0, 30, TimeUnit.SECONDS);

        // ShutdownJob is not scheduled; it runs once in its own thread when the JVM begins an
        // orderly shutdown.
        Runtime.getRuntime().addShutdownHook(new Thread(shutdownJob));
    }
}
