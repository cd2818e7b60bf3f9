package com.welvitro.servicev.core.engine.thread;

import org.eclipse.jetty.util.thread.ThreadPool;

/**
 * Thread pool that runs the jobs of one virt's connector. It is a Jetty ThreadPool, so a connector
 * can take it as its executor, and its capacities follow the virt's constraints.
 */
public interface VirtThreadPool extends ThreadPool {

    /**
     * Identifies the pool, like the name of a java.lang.Thread.
     */
    String getName();

    void setMaxPoolCapacity(int maxPoolCapacity);

    void setCorePoolCapacity(int corePoolCapacity);

    int getMaxPoolCapacity();

    int getCorePoolCapacity();

    /**
     * Number of jobs run by the pool so far.
     */
    long getExecutions();
}
