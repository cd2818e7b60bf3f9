/*
 * Tracks running virts for usage reporting. It listens on the event bus for server, deploy, start,
 * autostart, stop, removal and request-count messages, publishes matching usage events, and keeps
 * one current statistics row per running deployment whose request counter is incremented. Its
 * shared state is trackedIDs, mapping deployment id to current row id, and liveVirts, the running
 * virt names that the heartbeat job reads. The first tracking run seeds both from running
 * auto-started deployments. Every later run, hourly per the scheduler, opens a fresh row for each
 * tracked deployment, so request counts land in per-period rows.
 */
package com.welvitro.virtserver.quartz;

import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.event.HttpRemoteVirtStartMessage;
import com.welvitro.servicev.event.HttpRemoteVirtStopMessage;
import com.welvitro.servicev.event.RemoteVirtRemovedMessage;
import com.welvitro.servicev.event.VirtAutoStartedMessage;
import com.welvitro.servicev.event.VirtDeployedMessage;
import com.welvitro.servicev.event.VirtRequestAmountUpdateMessage;
import com.welvitro.virtserver.db.dao.DeploymentDAO;
import com.welvitro.virtserver.db.dao.StatisticsDAO;
import com.welvitro.virtserver.resources.model.Audit;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.resources.v3.DeploymentService;
import com.welvitro.virtserver.usage.EventType;
import com.welvitro.virtserver.usage.UsageEventPublisher;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class collects the usage statistics and updates the database, as well as publishing the usage events.
 */
@ReadyApiEventHandler
public class UsageTrackingJob implements Runnable {
    private final static Logger LOGGER = LoggerFactory.getLogger(UsageTrackingJob.class);

    /**
     * Concurrent collections let the bus handlers and the scheduled run change this state without
     * external locking.
     */
    private final Map<Long, Long> trackedIDs;
    /**
     * Holds names, not ids. A name added twice appears twice, and remove drops only one
     * occurrence.
     */
    private final List<String> liveVirts;
    private final StatisticsDAO statisticsDAO;
    private final DeploymentDAO deploymentDAO;
    private final DeploymentService deploymentService;
    private final UsageEventPublisher eventPublisher;
    /**
     * Set only by run on its first pass while tracking is enabled. The heartbeat job publishes
     * nothing until it is true.
     */
    private boolean initialized;
    private final ConfigurationContainer configurationContainer;

    @Inject
    public UsageTrackingJob(ConfigurationContainer configurationContainer, StatisticsDAO statisticsDAO,
                            DeploymentDAO deploymentDAO, DeploymentService deploymentService, UsageEventPublisher eventPublisher) {
        trackedIDs = new ConcurrentHashMap<>();
        liveVirts = new CopyOnWriteArrayList<>();
        initialized = false;
        this.statisticsDAO = statisticsDAO;
        this.deploymentDAO = deploymentDAO;
        this.deploymentService = deploymentService;
        this.configurationContainer = configurationContainer;
        this.eventPublisher = eventPublisher;
    }

    @Override
    public void run() {
        if (configurationContainer.isTrackingUsage()) {
            LOGGER.debug("Running UsageTrackingJob");
            // The first pass publishes an autostart event and opens a statistics row for each
            // auto-started deployment that is running.
            if (!initialized) {
                deploymentDAO.getAutoStartedDeploymentIDs().stream().filter(this::isRunning)
                        .forEach(deploymentId -> {
                            publishStatus(deploymentId);
                            initNewHourlyEntry(deploymentId);
                        });
                // When tracking is off this line is never reached, so the heartbeat job stays
                // silent.
                initialized = true;
            } else {
                // computeIfPresent swaps each entry's row id for a newly inserted row's id. It
                // skips deployments that a stop or removal handler removed meanwhile, and the cast
                // fits the DAO's result to the map's Long values.
                trackedIDs.keySet().forEach(deploymentId -> trackedIDs.computeIfPresent(deploymentId,
                        (key, oldId) -> (long) statisticsDAO.insertStatistics(Instant.now(), 0L, key)));
            }
        }
    }

    @Handler
    public void handleServerStart(VirtServerAuditMessage auditMessage) {
        LOGGER.debug("Received message {} ", auditMessage.getAuditLogEntry().getAction());
        // Only SERVER_START audit messages trigger a usage event; every other action is only
        // logged above.
        if (Audit.Action.SERVER_START.name().equals(auditMessage.getAuditLogEntry().getAction())) {
            eventPublisher.publishEvent(EventType.SERVER_START, null);
        }
    }

    @Handler
    public void handleVirtStarted(HttpRemoteVirtStartMessage startMessage) {
        // Failed starts leave all state unchanged.
        if (startMessage.getResult() == AuditLog.ActivityResult.SUCCESS) {
            liveVirts.add(startMessage.getVirtName());
            eventPublisher.publishEvent(EventType.VIRT_START, startMessage.getVirtName());
            initNewHourlyEntry(startMessage.getDeploymentID());
        }
    }

    @Handler
    public void handleVirtStopped(HttpRemoteVirtStopMessage stopMessage) {
        long deploymentID = stopMessage.getDeploymentID();
        if (stopMessage.getResult() == AuditLog.ActivityResult.SUCCESS) {
            liveVirts.remove(stopMessage.getVirtName());
            eventPublisher.publishEvent(EventType.VIRT_STOP, stopMessage.getVirtName());
            // Dropping the mapping stops request counting for this deployment; no statistics rows
            // are deleted here.
            trackedIDs.remove(deploymentID);
        }
    }

    @Handler
    public void handleVirtAutoStarted(VirtAutoStartedMessage virtAutoStartedMessage) {
        // This message carries its result as a string, so it is compared with the enum constant's
        // string form.
        if (virtAutoStartedMessage.getResult().equals(AuditLog.ActivityResult.SUCCESS.toString())) {
            liveVirts.add(virtAutoStartedMessage.getVirtName());
            eventPublisher.publishEvent(EventType.VIRT_AUTOSTART, virtAutoStartedMessage.getVirtName());
            initNewHourlyEntry(virtAutoStartedMessage.getDeploymentID());
        }
    }

    @Handler
    public void handleVirtRemoved(RemoteVirtRemovedMessage removedMessage) {
        long deploymentID = removedMessage.getDeploymentID();
        if (removedMessage.getResult() == AuditLog.ActivityResult.SUCCESS) {
            liveVirts.remove(removedMessage.getVirtName());
            eventPublisher.publishEvent(EventType.VIRT_UNDEPLOY, removedMessage.getVirtName());
            trackedIDs.remove(deploymentID);
        }
    }

    @Handler
    public void handleRequestUpdate(VirtRequestAmountUpdateMessage requestAmountUpdateMessage) {
        // Updates for deployments with no tracked row, or arriving while tracking is off, are
        // ignored.
        if (configurationContainer.isTrackingUsage()) {
            long deploymentID = requestAmountUpdateMessage.getDeploymentID();
            Long rowID = trackedIDs.get(deploymentID);
            if (rowID != null) {
                statisticsDAO.updateRequestCounter(rowID);
            }
        }
    }

    /**
     * Inserts a row stamped now with a zero request count. It makes that row the deployment's
     * current one, replacing any earlier mapping.
     */
    private void initNewHourlyEntry(long deploymentID) {
        if (configurationContainer.isTrackingUsage()) {
            long id = statisticsDAO.insertStatistics(Instant.now(), 0L, deploymentID);
            trackedIDs.put(deploymentID, id);
        }
    }

    private void publishStatus(long deploymentID) {
        // run calls this only for ids that already passed isRunning, so the deployment summary is
        // fetched twice per deployment on the first pass.
        RemoteVirtState virtState = deploymentService.getDeploymentSummary(deploymentID).getVirtItem();
        if (virtState.isRunning()) {
            liveVirts.add(virtState.getTitle());
            eventPublisher.publishEvent(EventType.VIRT_AUTOSTART, virtState.getTitle());
        }
    }

    @Handler
    public void handleVirtDeployedMessage(VirtDeployedMessage deployedMessage) {
        if (deployedMessage.getResult() == AuditLog.ActivityResult.SUCCESS) {
            eventPublisher.publishEvent(EventType.VIRT_DEPLOY, deployedMessage.getVirtName());
        }
    }

    private boolean isRunning(long deploymentID) {
        return deploymentService.getDeploymentSummary(deploymentID).getVirtItem().isRunning();
    }

    /**
     * Returns the live list itself rather than a copy. Copy-on-write iteration lets a reader walk
     * it while handlers add and remove names.
     */
    public List<String> getLiveVirts() {
        return liveVirts;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
