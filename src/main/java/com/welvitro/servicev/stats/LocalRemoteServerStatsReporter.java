/*
 * Counts the HTTP requests handled by each virtual runner, splitting them into requests from this
 * machine's own addresses and requests from elsewhere, and sends the totals to analytics when the
 * runner stops. The constructor loads the set of local addresses once. handleHttpVirtRequest
 * creates a per-runner stats object on the first request and classifies every caller address
 * against that set. handleHttpVirtStoppedMessage stamps the end time, reports only above the
 * request threshold, and then drops the entry.
 */
package com.welvitro.servicev.stats;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;
import com.welvitro.servicev.event.http.SvpOnHttpRequestMessage;
import com.welvitro.servicev.event.http.SvpOnHttpVirtStopMessage;

import jakarta.servlet.http.HttpServletRequest;

import java.net.SocketException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
public class LocalRemoteServerStatsReporter {

    private static final Logger LOG = LoggerFactory.getLogger(LocalRemoteServerStatsReporter.class);

    /**
     * The comparison is strictly greater-than, so a runner with exactly 100 requests is not
     * reported and one with 101 is.
     */
    private final static long MIN_REQUESTS_FOR_VIRT_STATS = 100;

    /**
     * Falls back to an empty set when the lookup fails, in which case every request is counted as
     * remote.
     */
    private Set<String> localIps;
    /**
     * Keyed by runner instance; an entry lives from that runner's first request until its stop
     * message.
     */
    private Map<VirtRunner, LocalRemoteRequestStats> statsMap = new ConcurrentHashMap<>();

    @Inject
    public LocalRemoteServerStatsReporter(MachineResourceService machineResourceService) {
        try {
            localIps = machineResourceService.getLocalHostsAddresses();
        } catch (SocketException e) {
            LOG.error("Failed to initialize LocalRemoteServerStatsReporter", e);
            localIps = Collections.emptySet();
        }
    }


    @Handler
    public void handleHttpVirtRequest(SvpOnHttpRequestMessage requestMessage) {
        HttpServletRequest request = requestMessage.getVirtRequest().getHttpServletRequest();
        // With debug logging off, the else branch still runs, but its debug call writes nothing.
        if (LOG.isDebugEnabled() && localIps.contains(request.getRemoteAddr())) {
            LOG.debug("Get local request from IP: " + request.getRemoteAddr());
        } else {
            LOG.debug("Got remote request IP: " + request.getRemoteAddr());
        }
        HttpVirtRunner runner = requestMessage.getVirtRunner();
        // Locking on the runner makes the lookup, the creation and the counter increments atomic
        // per runner, so two simultaneous first requests cannot each create a stats object and
        // lose counts.
        synchronized (runner) {
            LocalRemoteRequestStats stats = statsMap.get(runner);
            if (stats == null) {
                stats = new LocalRemoteRequestStats();
                statsMap.put(runner, stats);
            }
            stats.countRequest(request.getRemoteAddr());
        }
    }

    @Handler
    public void handleHttpVirtStoppedMessage(SvpOnHttpVirtStopMessage stopMessage) {
        HttpVirtRunner virtRunner = stopMessage.getVirtRunner();
        // A runner that never received a request has no entry, so nothing is reported for it.
        LocalRemoteRequestStats stats = statsMap.get(virtRunner);
        if(stats!=null) {
            stats.finish();
            if(stats.totalRequests() > MIN_REQUESTS_FOR_VIRT_STATS) {
                reportStats(stats);
            }
            // Removing the entry means a restarted runner begins with new counts and a new start
            // time.
            statsMap.remove(virtRunner);
        }
    }

    /**
     * Sends three string values; for example, a stats object started at 1000 ms and finished at
     * 61000 ms reports runningTime "60000".
     */
    protected void reportStats(LocalRemoteRequestStats stats) {
        Analytics.trackAction(ReadyApiActions.VIRT_STATISTICS,
                "localRequests", String.valueOf(stats.localCount),
                "remoteRequests", String.valueOf(stats.remoteCount),
                "runningTime", String.valueOf(stats.runningTime()));
    }


    private final class LocalRemoteRequestStats {

        private final long startTime;
        private int localCount = 0;
        private int remoteCount = 0;
        private long endTime;

        public LocalRemoteRequestStats() {
            // Timing starts at the runner's first counted request, not when the runner started.
            this.startTime = System.currentTimeMillis();
        }

        public void countRequest(String remoteAddr) {
            if (localIps.contains(remoteAddr)) {
                localCount++;
            } else {
                remoteCount++;
            }
        }

        public void finish() {
            this.endTime = System.currentTimeMillis();
        }

        /**
         * Meaningful only after finish; before that, endTime is 0 and the result is negative.
         */
        public long runningTime() {
            return endTime - startTime;
        }

        public long totalRequests() {
            return localCount + remoteCount;
        }
    }
}
