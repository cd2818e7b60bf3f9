/*
 * Runs once when the JVM shuts down, as the hook registered by the scheduler, to announce the stop
 * and release resources. It publishes a server-stop usage event with no virt name and posts a
 * server-stop audit message on the event bus. Only then does it shut down the deployment service
 * and, last, the HTTP virt engine.
 */
package com.welvitro.virtserver.quartz;

import com.google.inject.Inject;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.model.http.impl.HttpVirtEngine;
import com.welvitro.virtserver.resources.model.Audit;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.resources.v3.DeploymentService;
import com.welvitro.virtserver.usage.EventType;
import com.welvitro.virtserver.usage.UsageEventPublisher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When the program shuts down, this class manages the cleanup operation.
 */
public class ShutdownJob implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(ShutdownJob.class);

    private final ReadyApiEventBus eventBus;
    private final HttpVirtEngine httpVirtEngine;
    private final UsageEventPublisher eventPublisher;
    private final DeploymentService deploymentService;

    @Inject
    public ShutdownJob(ReadyApiEventBus eventBus, HttpVirtEngine httpVirtEngine, UsageEventPublisher eventPublisher, DeploymentService deploymentService) {
        this.eventBus = eventBus;
        this.httpVirtEngine = httpVirtEngine;
        this.eventPublisher = eventPublisher;
        this.deploymentService = deploymentService;
    }

    @Override
    public void run() {
        LOG.info("Running shutdown job");
        // A null argument means the event concerns the whole server rather than one virt, as with
        // SERVER_START in UsageTrackingJob.
        eventPublisher.publishEvent(EventType.SERVER_STOP, null);
        eventBus.post(new VirtServerAuditMessage(Audit.Action.SERVER_STOP, "VirtServer stopped"));
        deploymentService.shutdown();
        httpVirtEngine.shutDown();
    }
}
