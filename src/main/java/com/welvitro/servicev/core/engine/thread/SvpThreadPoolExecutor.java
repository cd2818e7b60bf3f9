/*
 * Subclass of ThreadPoolExecutor that only adds a name and installs a thread factory built from
 * it; pooling and queueing stay with the base class.
 */
package com.welvitro.servicev.core.engine.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadPoolExecutor that carries a name; its threads are named after it ("name-1", "name-2"...).
 */
public class SvpThreadPoolExecutor extends ThreadPoolExecutor {

    private final String name;

    public SvpThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                 BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory(name));
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        /**
         * There is one counter per executor and it is never reset, so a thread made after others
         * exited still gets the next number, e.g. "pool-3" after "pool-1" and "pool-2".
         */
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM running once only they remain.
            thread.setDaemon(true);
            return thread;
        }
    }
}
