package com.welvitro.servicev.thread.impl;

import com.welvitro.servicev.core.engine.thread.SvpThreadPoolExecutor;
import com.welvitro.servicev.thread.VirtThreadPool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Thread Pool using java.util.concurrent.ThreadPoolExecutor
 * 
 */
public class VirtThreadPoolImpl implements VirtThreadPool {
	
	private static final Logger LOG = LoggerFactory.getLogger(VirtThreadPoolImpl.class);

	/**
	 * Note: ThreadPoolExector cannot solely identify the pool. Therefore we add a name to it
	 */
	private final SvpThreadPoolExecutor executorService;
	
	private final String name;


	/**
	 * Creates a named ThreadPool backed by the given queue. A rejection handler that logs rejected tasks is installed.
	 * 
	 * Idle Threads are self cleaning resources; the keep-alive time is 60 milliseconds.
	 * 
	 * @param corePoolSize
	 *            A value of 0 will cause the Thread Pool to be unusable. Minimum of 1.
	 * @param maxPoolSize
	 *            Maximum number of threads in the pool
	 * @param queue
	 *            The queue holding tasks before they are executed
	 */
	public VirtThreadPoolImpl(String name, int corePoolSize, int maxPoolSize, BlockingQueue<Runnable> queue) {
		super();
		
		executorService = new SvpThreadPoolExecutor(name, corePoolSize, maxPoolSize, 60, TimeUnit.MILLISECONDS, queue);
		executorService.setRejectedExecutionHandler(new SvpDefaultRejectedHandler());
		this.name = name;
	}

	/**
	 * Returns false only when execute throws; the installed handler logs rejections without
	 * throwing.
	 */
	@Override
	public boolean dispatch(Runnable runnable) {
		try {
			executorService.execute(runnable);
			return true;
		} catch (RejectedExecutionException e) {
			LOG.warn("REJECT " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Threads that are alive but not running a task.
	 */
	public int getIdleThreads() {
		return executorService.getPoolSize() - executorService.getActiveCount();
	}

	public int getThreads() {
		return executorService.getPoolSize();
	}

	/**
	 * The pool is considered low on threads when it has reached its maximum size and the queued tasks
	 * are at least as many as the idle threads.
	 */
	public boolean isLowOnThreads() {
		// Example: max 10, pool 10 and active 8 give 2 idle, so 2 or more queued tasks counts as
		// low. With every thread active, an empty queue already counts as low.
		if (executorService.getPoolSize() == executorService.getMaximumPoolSize()) {
			int occupiedBufferSpaces = executorService.getQueue().size();
			int spacesLeft = executorService.getPoolSize() - executorService.getActiveCount();

			if (occupiedBufferSpaces >= spacesLeft) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void join() throws InterruptedException {
		// Waits until the executor terminates, which requires it to have been shut down first.
		executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
	}

	public String getName() {
		return name;
	}
	
	@Override
	public void setMaxPoolCapacity(int limit) {
		// The maximum pool size is set one beyond the requested limit.
		executorService.setMaximumPoolSize(limit + 1);
	}

	@Override
	public void setCorePoolCapacity(int limit) {
		executorService.setCorePoolSize(limit);
	}

	/**
	 * Returns the stored maximum less the extra thread, so after setMaxPoolCapacity(5) this reads 5.
	 */
	@Override
	public int getMaxPoolCapacity() {
		return executorService.getMaximumPoolSize() - 1;
	}

	@Override
	public int getCorePoolCapacity() {
		return executorService.getCorePoolSize();
	}
	
	/**
	 * Counts completed tasks only; queued or running tasks are not included, and the count is
	 * approximate.
	 */
	@Override
	public long getExecutions() {
		return executorService.getCompletedTaskCount();
	}
	
	
}
