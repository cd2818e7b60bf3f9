/*
 * Polls a Jetty server once per second and drives its virtual connectors. start() schedules this
 * object on a single-thread scheduler, with the first run right away, and records a start time.
 * Each run walks the server's connectors. For each DefaultVirtChannelConnector it logs pool and
 * idle thread counts when the pool is a VirtThreadPoolImpl, then applies every timeline to that
 * connector with the whole seconds elapsed since start. isRunning and isStopped read the scheduled
 * future that start() creates.
 */
package com.welvitro.servicev.thread.impl;

import com.welvitro.servicev.core.engine.VirtTimeline;
import com.welvitro.servicev.engine.impl.DefaultVirtChannelConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.mortbay.component.LifeCycle;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.thread.ThreadPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceMonitor implements Runnable, LifeCycle {

	/**
	 * Nanoseconds per second
	 */
	int nanosPerSecond = 1000000000;

	Server server;
	private boolean started;
	private boolean starting;
	private List<LifeCycle.Listener> lifeCycleListeners = new ArrayList<LifeCycle.Listener>();
	private boolean stopping;
	private boolean failed;
	private ScheduledFuture<?> job;
	private ScheduledExecutorService scheduledExec;
	/**
	 * Timelines applied on every tick. The list is package-visible, so same-package code fills it;
	 * when it is empty, runs only log.
	 */
	List<VirtTimeline> timelines = new ArrayList<VirtTimeline>();
	private final static Logger log = LoggerFactory
			.getLogger(ResourceMonitor.class);
	/**
	 * nanoTime base for the elapsed seconds computed in run().
	 */
	private long startTime;

	public ResourceMonitor(Server server) {
		super();

		this.server = server;
	}

	@Override
	public void start() throws Exception {
		this.starting = true;
		this.failed = false;
		this.stopping = false;

		// Each start() builds a new executor, since a shut-down executor cannot accept new work.
		scheduledExec = Executors.newSingleThreadScheduledExecutor();
		// Initial delay 0, then every 1000 ms; on one thread, runs never overlap. If a run throws,
		// later runs are suppressed and the future completes, so isRunning turns false.
		job = scheduledExec
				.scheduleAtFixedRate(this, 0, 1000, TimeUnit.MILLISECONDS);

		this.startTime = System.nanoTime();

		this.starting = false;
		this.started = true;
	}

	@Override
	public void stop() throws Exception {
		this.stopping = true;
		// cancel(true) interrupts a run in progress; after this the future reports cancelled.
		job.cancel(true);
		scheduledExec.shutdown();
		this.started = false;
		this.stopping = false;
	}

	@Override
	public boolean isRunning() {
		// Running state comes from the future, not from the started flag.
		if (job.isCancelled() || job.isDone()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isStarted() {
		return this.started;
	}

	@Override
	public boolean isStarting() {
		return starting;
	}

	@Override
	public boolean isStopping() {
		return this.stopping;
	}

	@Override
	public boolean isStopped() {
		if (job.isCancelled() || job.isDone()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFailed() {
		log.info("FAIL!");
		return this.failed;
	}

	@Override
	public void addLifeCycleListener(Listener listener) {
		this.lifeCycleListeners.add(listener);
	}

	@Override
	public void removeLifeCycleListener(Listener listener) {
		this.lifeCycleListeners.remove(listener);
	}

	@Override
	public void run() {
		// Connectors are fetched on every tick, so connectors added after start are seen.
		Connector connectors[] = this.server.getConnectors();

		for (Connector connector : connectors) {
			if (connector instanceof DefaultVirtChannelConnector) {

				ThreadPool threadPool = ((DefaultVirtChannelConnector) connector)
						.getThreadPool();

				// Only this pool type is inspected; other pools skip the logging but still get
				// timelines applied.
				if (threadPool instanceof VirtThreadPoolImpl) {
					VirtThreadPoolImpl rsThreads = (VirtThreadPoolImpl) threadPool;

					log.trace("RS Monitor! [VIRT THREADS]"
							+ rsThreads.getName() + " - [pool/idle] "
							+ rsThreads.getThreads() + " / "
							+ rsThreads.getIdleThreads());

					// Low means the pool is at its maximum size and queued tasks are at least as
					// many as idle threads.
					if (rsThreads.isLowOnThreads()) {
						log.info("Low on Threads!");
					}
				}

				for (VirtTimeline timeline : this.timelines) {
					// Recomputed per timeline and truncated by the int cast, e.g. 3.5 s after
					// start gives 3.
					int seconds = (int) ((System.nanoTime() - startTime) / nanosPerSecond);
					timeline.apply((DefaultVirtChannelConnector) connector, seconds);
				}
			}
		}

	}
}
