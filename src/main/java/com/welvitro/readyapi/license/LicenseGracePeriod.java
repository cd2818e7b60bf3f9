/*
 * Holds the end time of the current grace period and a scheduled task that posts
 * LicenseGracePeriodEndedMessage on the event bus when that time comes. start posts the start
 * message and schedules the end once; further calls do nothing until stop clears the end time and
 * cancels any pending task. Every method synchronizes on the instance, so the end time and the
 * task are read and changed under one lock.
 */
package com.welvitro.readyapi.license;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.EventBus;
import com.welvitro.readyapi.license.events.LicenseGracePeriodEndedMessage;
import com.welvitro.readyapi.license.events.LicenseGracePeriodStartedMessage;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;

import java.time.OffsetDateTime;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The time a program keeps working after it lost a licence it held. It starts when the licence is
 * lost and ends after the configured number of seconds; the end date stays set after that until a
 * licence is held again.
 */
@Singleton
public class LicenseGracePeriod {
    private static final Logger log = LoggerFactory.getLogger(LicenseGracePeriod.class);

    private final long gracePeriodSeconds;
    /**
     * A daemon thread, so a pending end task does not keep the JVM from exiting.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "license-grace-period");
        thread.setDaemon(true);
        return thread;
    });
    private OffsetDateTime gracePeriodEndDateTime;
    private ScheduledFuture<?> endTask;

    @Inject
    public LicenseGracePeriod(LicenseModuleConfiguration licenseModuleConfiguration) {
        this.gracePeriodSeconds = licenseModuleConfiguration.getGracePeriodSeconds();
    }

    public synchronized void start() {
        // A second start while an end time is set, even one already passed, is ignored, so the
        // period is not extended and no message is posted again.
        if (gracePeriodEndDateTime != null) {
            return;
        }
        // Example: with 300 seconds configured and a start at 10:00:00, the end time is 10:05:00.
        gracePeriodEndDateTime = OffsetDateTime.now().plusSeconds(gracePeriodSeconds);
        log.info("License grace period started, it ends at {}", gracePeriodEndDateTime);
        EventBus.getEventBus().post(new LicenseGracePeriodStartedMessage());
        // The end message is posted on the scheduler thread, not the caller's, and the end time
        // stays set after it.
        endTask = scheduler.schedule(() -> EventBus.getEventBus().post(new LicenseGracePeriodEndedMessage()),
                gracePeriodSeconds, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (endTask != null) {
            // cancel(false) stops a task that has not yet run but does not interrupt one already
            // posting.
            endTask.cancel(false);
            endTask = null;
        }
        gracePeriodEndDateTime = null;
    }

    public synchronized boolean isActive() {
        // Turns false once the end time has passed, even though the end time stays set; after stop
        // it is false at once.
        return gracePeriodEndDateTime != null && OffsetDateTime.now().isBefore(gracePeriodEndDateTime);
    }

    public synchronized OffsetDateTime getGracePeriodEndDateTime() {
        return gracePeriodEndDateTime;
    }
}
