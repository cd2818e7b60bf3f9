/*
 * A Jetty lifecycle component that, once started, scans the server's connectors every second on
 * its own single-thread scheduler. For each DefaultVirtChannelConnector whose executor is a
 * VirtThreadPool, it logs pool and idle thread counts at trace level, and logs at info level when
 * the pool reports it is low on threads. isRunning and isStopped are worked out from the scheduled
 * future. The started, starting and stopping flags are only set inside start and stop, and event
 * listeners are not kept.
 */
package com.welvitro.servicev.core.engine.thread;

import com.welvitro.servicev.core.engine.impl.DefaultVirtChannelConnector;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.component.LifeCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceMonitor implements LifeCycle, Runnable{

    private boolean started;
    private boolean starting;
    private final List<EventListener> lifeCycleListeners = new ArrayList<>();
    private boolean stopping;
    private boolean failed;
    Server server;

    public ResourceMonitor(Server server) {
        this.server = server;
    }

    @Override
    public void start() throws Exception {
        starting = true;
        failed = false;
        stopping = false;

        scheduledExec = Executors.newSingleThreadScheduledExecutor();
        // Initial delay 0, so the first scan runs at once and then every 1000 ms. As with any
        // fixed-rate schedule, a scan that throws stops all later runs.
        job = scheduledExec.scheduleAtFixedRate(this, 0, 1000, TimeUnit.MILLISECONDS);

        starting = false;
        started = true;
    }

    @Override
    public void stop() throws Exception {
        stopping = true;
        // stop assumes start has run, because job and scheduledExec are only assigned there.
        // cancel(true) interrupts a scan in progress.
        job.cancel(true);
        scheduledExec.shutdown();
        started = false;
        stopping = false;
    }

    @Override
    public boolean isRunning() {
        // Worked out from the future, not from the started flag, so a schedule that ended because
        // a scan threw reads as not running.
        return job != null && !job.isCancelled() && !job.isDone();
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isStarting() {
        return starting;
    }

    @Override
    public boolean isStopping() {
        return stopping;
    }

    @Override
    public boolean isStopped() {
        // Before start, job is null, so the monitor reads as stopped.
        return job == null || job.isCancelled() || job.isDone();
    }

    @Override
    public boolean isFailed() {
        log.info("FAIL!");
        return failed;
    }

    @Override
    public boolean addEventListener(EventListener eventListener) {
        // Listeners are neither stored nor notified. Returning false reports that nothing was
        // added.
        return false;
    }

    @Override
    public boolean removeEventListener(EventListener eventListener) {
        return false;
    }

    private ScheduledFuture<?> job;
    private ScheduledExecutorService scheduledExec;

    @Override
    public void run() {
        for (Connector connector : server.getConnectors()) {
            if(connector instanceof DefaultVirtChannelConnector) {
                Executor executor = connector.getExecutor();
                if(executor instanceof VirtThreadPool vtp) {
                    log.trace("RS Monitor! [VIRT THREADS]{} - [pool/idle] {} / {}",vtp.getName(),vtp.getThreads(),vtp.getIdleThreads());
                    if(vtp.isLowOnThreads()){
                        // The cast relies on the instanceof check on the connector above.
                        log.info("Connector on [{}] port is low on Threads! {}", ((DefaultVirtChannelConnector) connector).getLocalPort(), vtp);
                    }
                }
            }
        }
    }

    private static final Logger log = LoggerFactory.getLogger(ResourceMonitor.class);


}
