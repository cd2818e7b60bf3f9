/*
 * Turns a virtual service's congestion and capacity constraints into a sized Jetty thread pool,
 * and splits its bandwidth limits across the tracked connections. Congestion is a percentage:
 * calculateAvailableResource scales core and max pool capacity by it, and calculateQueueSize
 * derives the work queue size from it. Callers add and remove connections. Only connections that
 * are Jetty Connections with an open endpoint count as active, and that count drives both the
 * bandwidth split and the idle wait in closeConnection.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.ready.virt.constraints.BehaviorController;
import com.eviware.soapui.ready.virt.constraints.VirtConnection;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.welvitro.servicev.core.engine.thread.QTPBackedVirtThreadPool;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.io.Connection;
import org.eclipse.jetty.util.thread.ThreadPool;

public class DefaultBehaviorController implements BehaviorController {

    private static final Logger LOG = LogManager.getLogger(DefaultBehaviorController.class);

    /**
     * Concurrent set, because connections may be added, removed and iterated from different
     * threads.
     */
    private final Set<VirtConnection> connections = Sets.newConcurrentHashSet();
    private final VirtConstraints constraints;
    private final String name;

    public DefaultBehaviorController(String name, final VirtConstraints constraints) {
        this.name = name;
        this.constraints = constraints;
    }

    @Override
    public ThreadPool getThreadPool() {
        int core = calculateAvailableResource(this.constraints.getCongestion(), constraints.getCorePoolCapacity());
        int max = calculateAvailableResource(this.constraints.getCongestion(), constraints.getMaxThreadPoolCapacity());
        // Keeps max above core, and the next line keeps it at least 2. Example: congestion 100
        // gives core 0 and max 0, so max becomes 1 and then 2.
        if (core == max) {
            max = ++max;
        }
        max = Math.max(2, max);
        LOG.debug("Adjusting thread pool for {} with min thread {} max thread {}", name, core, max);
        return new QTPBackedVirtThreadPool(name, core, max, getQueue(constraints.getCongestion()));
    }

    public int getInputBandwidth(final int activeConnectionsCount) {
        // Zero active connections is treated as one, giving the full bandwidth instead of dividing
        // by zero. Example: 1000 split over 4 connections gives 250 each.
        final int split = activeConnectionsCount == 0 ? 1 : activeConnectionsCount;
        return constraints.getInputBandwidth() / split;
    }

    public int getOutputBandwidth(final int activeConnectionsCount) {
        final int split = activeConnectionsCount == 0 ? 1 : activeConnectionsCount;
        return constraints.getOutputBandwidth() / split;
    }

    private BlockingQueue<Runnable> getQueue(final int congestion) {
        int queueSize = calculateQueueSize(congestion);
        // Example: congestion 10 gives (90 / 10) * 1.5 = 13.5, rounded up to 14, so a
        // LinkedBlockingQueue of 14 is built. Congestion 0 gives 15, so null is passed to the
        // pool. Congestion 95 gives 0, which is raised to 1.
        queueSize = queueSize == 0 ? 1 : queueSize;
        if (queueSize >= 15) {
            LOG.debug("Setting BlockingArrayQueue.");
            return null; // default one
        } else {
            LOG.debug("Queue size {}. Setting LinkedBlockingQueue.", queueSize);
        }
        return new LinkedBlockingQueue<>(queueSize);
    }

    @VisibleForTesting
    protected int calculateQueueSize(final int congestion) {
        // (100 - congestion) / 10 is integer division, so the size only changes in steps of 10
        // congestion points before the 1.5 factor is applied.
        return (int) Math.ceil(((100 - congestion) / 10) * 1.5);
    }

    @VisibleForTesting
    protected int calculateAvailableResource(final int congestion, final int fullHouse) {

        if (fullHouse == 0) {
            return 0;
        }
        if (congestion == 0) {
            return fullHouse; // everything is allowed
        }
        if (congestion == 100) {
            return 0; // everything is stopped
        }
        double result;
        // Small capacities use a step of 100 / fullHouse percent per unit. Example: fullHouse 8
        // and congestion 50 give delta 12 and free 50, so 50 / 12 = 4, plus 1 for the remainder,
        // which is 5. Congestion 95 leaves free 5, below delta, so the result is max(1, 8 - 95 /
        // 12) = 1.
        if (fullHouse < 100) {

            final int delta = (100 / fullHouse);
            final int free = (100 - congestion);
            if ((free) >= delta) {
                result = (free) / delta + ((free) % delta == 0 ? 0 : 1);
            } else {
                result = Math.max(1, fullHouse - (congestion / delta));
            }

        } else {
            // Large capacities scale linearly. Example: fullHouse 200 at congestion 25 gives 150.
            result = (1.0 - congestion / 100.0) * fullHouse;
        }

        return (int) Math.round(result);
    }

    @Override
    public void applyConnectionBandwidth() {
        int count = getActiveConnectionsCount();
        final int inputBandwidth = getInputBandwidth(count);
        final int outputBandwidth = getOutputBandwidth(count);
        // Every tracked connection gets the same share, inactive ones included, although only
        // active ones are counted in the split.
        for (final VirtConnection vc : connections) {
            vc.setBandwidth(inputBandwidth, outputBandwidth);
        }
    }

    @Override
    public void closeConnection() {
        try {
            // Polls every 500 ms for at most 2000 ms, so there are at most four sleeps; a timeout
            // is only logged.
            if (!waitUntilIdle(2_000L)) {
                LOG.warn("Failed to wait for idle... closing connector anyway...");
            }
        } catch (Exception e) {
            // Restores the interrupt flag so that callers can still see the interrupt.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LOG.error("Error closing DefaultVirtChannelConnector", e);
        }
    }

    @Override
    public void addConnection(final VirtConnection connection) {
        this.connections.add(connection);
    }

    @Override
    public void removeConnections(final VirtConnection connection) {
        this.connections.remove(connection);
    }

    private int getActiveConnectionsCount() {
        return (int) connections.stream().filter(DefaultBehaviorController::isActive).count();
    }

    private boolean waitUntilIdle(long maxWait) throws Exception {
        while (maxWait > 0 && hasActiveConnections()) {
            LOG.debug("Waiting for active connections to finish...");
            Thread.sleep(500L);
            maxWait -= 500L;
        }
        return !hasActiveConnections();
    }

    private boolean hasActiveConnections() {
        return connections.stream().anyMatch(DefaultBehaviorController::isActive);
    }

    private static boolean isActive(VirtConnection vc) {
        // A connection that is not a Jetty Connection is never treated as active.
        if (vc instanceof Connection) {
            Connection connection = (Connection) vc;
            return connection.getEndPoint().isOpen();
        }
        return false;
    }
}
