/*
 * Wraps an SvpThreadPoolExecutor behind the VirtThreadPool interface. It adds two reserved threads
 * to every core and maximum capacity it is given, and subtracts them again when the capacities are
 * read back. Tasks pass through execute to the executor, and rejected ones are logged instead of
 * reaching the caller. The other methods report pool size, idle threads, completed tasks and a
 * low-on-threads signal, all taken from the executor's live counters.
 */
package com.welvitro.servicev.core.engine.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtThreadPoolImpl implements VirtThreadPool {

    private static final Logger LOG = LoggerFactory.getLogger(VirtThreadPoolImpl.class);

    private final SvpThreadPoolExecutor executorService;
    private final String name;

    public VirtThreadPoolImpl(String name, int corePoolCapacity, int maxPoolCapacity, BlockingQueue<Runnable> queue) {
        // Keep-alive is 60 milliseconds, so with core time-out enabled, idle threads end almost at
        // once. For example, capacities 4 and 10 give an executor with 6 core and 12 maximum
        // threads.
        executorService = new SvpThreadPoolExecutor(name,
                (corePoolCapacity + calculateSystemReservedThreadCount()),
                (maxPoolCapacity + calculateSystemReservedThreadCount()),
                60L, TimeUnit.MILLISECONDS,
                queue);
        executorService.setRejectedExecutionHandler(new SvpDefaultRejectedHandler());
        // Lets core threads time out too, so an idle pool can shrink to zero threads.
        executorService.allowCoreThreadTimeOut(true);
        this.name = name;
    }

    @Override
    public void execute(Runnable command) {
        // A RejectedExecutionException is logged as a warning and the task is dropped.
        try {
            executorService.execute(command);
        } catch(RejectedExecutionException e) {
            LOG.warn("REJECT " + e.getMessage());
        }
    }

    public int getIdleThreads() {
        int active = executorService.getActiveCount();

        // Pool size minus the threads running tasks; for example, 12 threads with 9 active gives 3
        // idle. The two counters are read separately, so the result can be slightly off under
        // load.
        return executorService.getPoolSize() - active;
    }

    public int getThreads() {
        return executorService.getPoolSize();
    }

    public boolean isLowOnThreads() {
        // True only when the pool is at its maximum and the queued tasks at least equal the idle
        // threads; for example, 12 of 12 threads with 10 active and 2 queued gives true.
        if ((executorService.getPoolSize() == executorService.getMaximumPoolSize()) && (executorService.getQueue().size() >= executorService.getPoolSize() - executorService.getActiveCount())) {
            return true;
        }

        return false;
    }

    public void join() throws InterruptedException {
        // Blocks until the executor has terminated, with no practical time limit.
        executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setMaxPoolCapacity(int maxPoolCapacity) {
        executorService.setMaximumPoolSize((maxPoolCapacity + calculateSystemReservedThreadCount()));
    }

    @Override
    public void setCorePoolCapacity(int corePoolCapacity) {
        executorService.setCorePoolSize(corePoolCapacity + calculateSystemReservedThreadCount());
    }

    // Number of threads added on top of the requested pool capacities
    protected static int calculateSystemReservedThreadCount() {
        return 2;
    }

    @Override
    public int getMaxPoolCapacity() {
        // Returns the value without the reserved threads, so setMaxPoolCapacity(20) reads
        // back as 20.
        return executorService.getMaximumPoolSize() - calculateSystemReservedThreadCount();
    }

    @Override
    public int getCorePoolCapacity() {
        return executorService.getCorePoolSize() - calculateSystemReservedThreadCount();
    }

    @Override
    public long getExecutions() {
        return executorService.getCompletedTaskCount();
    }

}
