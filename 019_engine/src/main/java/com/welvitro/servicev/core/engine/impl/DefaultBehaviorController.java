/*
 * Turns a VirtConstraints congestion level and capacities into thread pool sizes and a work queue,
 * splits the configured input and output bandwidth evenly across open connections, and waits for
 * connections to drain on shutdown. Connections are added and removed by the owning connector as
 * they open and close, and are kept in a concurrent set that applyConnectionBandwidth and the idle
 * checks read. Each getThreadPool call builds a new pool from the constraints' current values.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.ready.virt.constraints.BehaviorController;
import com.eviware.soapui.ready.virt.constraints.VirtConnection;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.welvitro.servicev.core.engine.thread.VirtThreadPoolImpl;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.io.Connection;
import org.eclipse.jetty.util.thread.ThreadPool;

public class DefaultBehaviorController implements BehaviorController {
    private static final Logger LOG = LogManager.getLogger(DefaultBehaviorController.class);

    /**
     * A concurrent set, so it can be iterated while connections are being added or removed.
     */
    private final Set<VirtConnection> connections = Sets.newConcurrentHashSet();

    private final VirtConstraints constraints;
    private final String name;

    public DefaultBehaviorController(String name, VirtConstraints constraints) {
        this.name = name;
        this.constraints = constraints;
    }

    @Override
    public ThreadPool getThreadPool() {
        // Both sizes shrink with congestion; for example, congestion 50 with core capacity 10 and
        // max capacity 200 gives min 5 and max 100.
        int minCapacity = calculateAvailableResource(constraints.getCongestion(), constraints.getCorePoolCapacity());
        int maxCapacity = calculateAvailableResource(constraints.getCongestion(), constraints.getMaxThreadPoolCapacity());
        LOG.debug("Adjusting thread pool for {} with min thread {} max thread {}", name, minCapacity, maxCapacity);
        return new VirtThreadPoolImpl(name, minCapacity, maxCapacity, getQueue(constraints.getCongestion()));
    }

    public int getInputBandwidth(int activeCount) {
        // Zero active connections uses divisor 1, so the full bandwidth is returned; 1000 shared
        // by 3 active connections gives 333 each, because integer division drops the remainder.
        int divisor = activeCount == 0 ? 1 : activeCount;
        return this.constraints.getInputBandwidth() / divisor;
    }

    public int getOutputBandwidth(int activeCount) {
        int divisor = activeCount == 0 ? 1 : activeCount;
        return this.constraints.getOutputBandwidth() / divisor;
    }

    private BlockingQueue<Runnable> getQueue(int congestion) {
        int queueSize = calculateQueueSize(congestion);
        // Congestion 100 yields size 0, which LinkedBlockingQueue rejects, so it is raised to 1.
        queueSize = queueSize == 0 ? 1 : queueSize;
        // Only congestion 0 or below reaches 15, since congestion 1 already gives 14; an
        // uncongested pool therefore hands tasks directly to threads instead of buffering them.
        if (queueSize >= 15) {
            LOG.debug("Queue size {}. Setting SynchronousQueue.", queueSize);
            return new SynchronousQueue<>();
        } else {
            LOG.debug("Queue size {}. Setting LinkedBlockingQueue.", queueSize);
            return new LinkedBlockingQueue<>(queueSize);
        }
    }

    /**
     * Maps congestion to a queue size: the remaining percentage is taken in whole tens
     * and scaled by 1.5, e.g. 0 => 15, 20 => 12, 50 => 8, 90 => 2, 100 => 0.
     */
    @VisibleForTesting
    protected int calculateQueueSize(int congestion) {
        return (int) Math.ceil(((100 - congestion) / 10) * 1.5);
    }

    /**
     * Resource is the full capacity if congestion is 0 and 0 if congestion is 100.
     * For capacities below 100 each resource is taken to occupy 100 / capacity percent,
     * and the count that fits into the remaining (100 - congestion) percent is returned,
     * rounded up. E.g. for capacity 10: 20 -> 8, 50 -> 5, 90 -> 1.
     * Larger capacities are scaled proportionally to the remaining percentage.
     */
    @VisibleForTesting
    protected int calculateAvailableResource(int congestion, int capacity) {
        // Checked first because the per-resource split below divides by capacity.
        if (capacity == 0)
            return 0;
        if (congestion == 0) {
            return capacity;
        } else if (congestion == 100) {
            return 0;
        } else {
            if (capacity < 100) {
                // percentage of the whole occupied by a single resource
                int per = 100 / capacity;
                // For example, capacity 3 at congestion 50: per is 33, and the 50 remaining
                // percent holds one full share plus a remainder, giving 2.
                int resource = 100 - congestion;
                if (resource >= per) {
                    resource = (resource / per) + (resource % per == 0 ? 0 : 1);
                } else {
                    // When less than one share remains, the result is capacity minus the whole
                    // shares consumed, but never below 1; capacity 3 at congestion 80 gives max(1,
                    // 3 - 2) = 1.
                    resource = Math.max(1, capacity - (congestion / per));
                }
                return resource;
            }
            // capacities of 100 and above are scaled directly
            return (int) Math.round((1 - (congestion / (double) 100)) * capacity);
        }
    }

    @Override
    public void applyConnectionBandwidth() {
        int activeConnectionsCount = getActiveConnectionsCount();
        int ibw = getInputBandwidth(activeConnectionsCount);
        int obw = getOutputBandwidth(activeConnectionsCount);
        // Every tracked connection gets the share computed from the active count, including
        // connections whose endpoint is already closed.
        for (VirtConnection connection : this.connections) {
            connection.setBandwidth(ibw, obw);
        }
    }

    @Override
    public void closeConnection() {
        try {
            // Polls for up to 2000 ms; whether or not the connections finish, the method returns
            // normally after logging.
            if (!waitUntilIdle(2000)) {
                LOG.warn("Failed to wait for idle... closing connector anyway...");
            }

        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see it.
            Thread.currentThread().interrupt();
            LOG.warn("Interrupted while waiting for idle... closing connector anyway...");
        } catch (Exception e) {
            LOG.error("Error closing DefaultVirtChannelConnector", e);
        }
    }

    @Override
    public void addConnection(VirtConnection connection) {
        connections.add(connection);
    }

    @Override
    public void removeConnections(VirtConnection connection) {
        connections.remove(connection);
    }

    private int getActiveConnectionsCount() {
        return (int) this.connections.stream().filter(DefaultBehaviorController::isActive).count();
    }

    private boolean waitUntilIdle(long timeout) throws Exception {
        // Sleeps in 500 ms steps, so a 2000 ms timeout allows at most four waits.
        while (timeout > 0 && hasActiveConnections()) {
            LOG.debug("Waiting for active connections to finish...");
            Thread.sleep(500);
            timeout -= 500;
        }

        // Rechecked after the loop so a drain that finishes during the last sleep still counts as
        // idle.
        return !hasActiveConnections();
    }

    private boolean hasActiveConnections() {
        return this.connections.stream().anyMatch(DefaultBehaviorController::isActive);
    }

    private static boolean isActive(VirtConnection connection) {
        // A connection is active only if it is a Jetty Connection whose endpoint is still open;
        // anything else counts as inactive.
        if (!(connection instanceof Connection)) return false;
        Connection jettyConnection = (Connection) connection;
        if (!jettyConnection.getEndPoint().isOpen()) return false;
        return true;
    }
}
