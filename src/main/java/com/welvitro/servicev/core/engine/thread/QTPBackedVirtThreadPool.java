/*
 * Wraps Jetty's monitored queued thread pool so callers set and read capacities without counting
 * the extra threads it keeps back: a fixed system count and a fixed QoS handler count are added
 * before values reach Jetty and subtracted again when read. The constructor starts the pool, so a
 * new instance is already running. execute counts the jobs Jetty accepts for getExecutions, and
 * logs and rethrows any it rejects.
 */
package com.welvitro.servicev.core.engine.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.jetty.util.thread.MonitoredQueuedThreadPool;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QTPBackedVirtThreadPool extends MonitoredQueuedThreadPool implements VirtThreadPool {

    //------------------------------------------------------------------------------------------------------------------
    // Construction and initialisation

    public QTPBackedVirtThreadPool(String virtName, int corePoolCapacity, int maxPoolCapacity, BlockingQueue<Runnable> queue) {

        // calc thread reservation strategy:
        //  - max threads includes system threads resderved for qos max pool threds
        //  - min threads includes system threads reserver form qos core pool threads
        super(maxPoolCapacity + calculateSystemReservedThreadCount() + calculateQoSHandlerReservedThreads(), corePoolCapacity + calculateSystemReservedThreadCount(), 60000, queue);
        this.virtName = virtName;
        // Jetty's own reserved-thread setting is zeroed, so the only headroom is the fixed counts
        // added in the super call.
        setReservedThreads(0);
        // start() is called here so the pool runs as soon as it is built; its checked exception is
        // wrapped in a RuntimeException because the constructor does not declare it.
        try {
            start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // VirtThreadPool implementation
    @Override
    public String getName() {
        return virtName;
    }

    @Override
    public void setMaxPoolCapacity(int maxPoolCapacity) {
        // Example: a capacity of 10 sets Jetty's max threads to 10 + 2 + 1 = 13.
        setMaxThreads(maxPoolCapacity + calculateSystemReservedThreadCount() + calculateQoSHandlerReservedThreads());
    }

    @Override
    public void setCorePoolCapacity(int corePoolCapacity) {
        // Only the system count is added to the core size, not the QoS count. Example: 4 becomes 6
        // min threads.
        setMinThreads(corePoolCapacity + calculateSystemReservedThreadCount());
    }

    @Override
    public int getMaxPoolCapacity() {
        // Returns Jetty's value with the reserved threads removed, so setting 10 reads back as
        // 10.
        return getMaxThreads() - calculateSystemReservedThreadCount() - calculateQoSHandlerReservedThreads();
    }

    @Override
    public int getCorePoolCapacity() {
        // Reverses setCorePoolCapacity: 6 min threads reads back as 4.
        return getMinThreads() - calculateSystemReservedThreadCount();
    }

    @Override
    public long getExecutions() {
        return executionsCounter.get();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Runnable/Executor overrides

    @Override
    public void execute(@NotNull Runnable job) {
        try {
            super.execute(job);
            // Runs only if super.execute returned without throwing, so rejected jobs are never
            // counted.
            executionsCounter.incrementAndGet();
        } catch (RejectedExecutionException e) {
            log.info("Task has been rejected [{}]", job, e);
            throw e;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Implementation

    private static int calculateSystemReservedThreadCount() {
        // Added to both max and min thread counts, and subtracted again by both getters.
        return 2;
    }

    /**
     * Added only to the max thread count, giving the QoS handler room above the core size.
     */
    public static int calculateQoSHandlerReservedThreads() {
        return 1;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Members

    Logger log = org.slf4j.LoggerFactory.getLogger(QTPBackedVirtThreadPool.class);

    private final String virtName;
    private final AtomicLong executionsCounter = new AtomicLong();
}
