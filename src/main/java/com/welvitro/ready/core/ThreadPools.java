package com.welvitro.ready.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared pool for background work (starting virts, publishing events). Threads are made as
 * needed, reused while idle and do not keep the program alive.
 */
public final class ThreadPools {
    private static final AtomicInteger threadNumber = new AtomicInteger(1);
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ready-pool-" + threadNumber.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPools() {
    }

    public static ExecutorService getThreadPool() {
        return THREAD_POOL;
    }
}
