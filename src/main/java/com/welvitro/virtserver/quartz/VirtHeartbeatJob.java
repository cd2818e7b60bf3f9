/*
 * Publishes a server heartbeat usage event carrying the names of running virts held by
 * UsageTrackingJob. It sends nothing until that job's first tracking run has seeded the list.
 */
package com.welvitro.virtserver.quartz;

import com.google.inject.Inject;
import com.welvitro.virtserver.usage.EventType;
import com.welvitro.virtserver.usage.UsageEventPublisher;

/**
 * This job publishes the heartbeat event with a list of actually active virts.
 */
public class VirtHeartbeatJob implements Runnable {

    private final UsageTrackingJob usageTrackingJob;
    private final UsageEventPublisher eventPublisher;

    @Inject
    public VirtHeartbeatJob(UsageEventPublisher eventPublisher, UsageTrackingJob usageTrackingJob) {
        this.eventPublisher = eventPublisher;
        this.usageTrackingJob = usageTrackingJob;
    }

    @Override
    public void run() {
        // Before initialization the list may still be missing auto-started virts, so no heartbeat
        // is sent.
        if (usageTrackingJob.isInitialized()) {
            eventPublisher.publishEvent(EventType.SERVER_HB, null, usageTrackingJob.getLiveVirts());
        }
    }
}
