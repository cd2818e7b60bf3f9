/*
 * Tracks the live state of one virtual service: its identity and description, a string property
 * map, running flags, start time, accumulated run time, request and response counters, assertion
 * results, data source statuses and tags. Starting, stopping and the time calculations hold the
 * monitor of the running object, so the flag is read together with a matching start time. Counters
 * are atomic and can be bumped from any thread, while the maps and the list are plain collections
 * returned live. Stopping does not add to the total; getAndUpdateTotalTimeRunning does that, and
 * only while stopped.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.eviware.soapui.support.TimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.servicev.core.model.impl.MutableAssertionSummaryContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.concurrent.GuardedBy;

public class RemoteVirtState {

    private String virtID;
    private String title;
    private String description;
    private String virtType;

    private final Map<String, String> virtPropertiesMap = new HashMap<>();
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean runningStartup = new AtomicBoolean(false);

    /**
     * The time calculations read this under the running lock so that it matches the flag.
     */
    @GuardedBy("running")
    private final AtomicLong startTime = new AtomicLong(0);

    /**
     * Bumped without locking; received and sent are zeroed each time the service starts.
     */
    private final AtomicLong received = new AtomicLong(0);
    private final AtomicLong sent = new AtomicLong(0);
    private final AtomicLong errors = new AtomicLong(0);
    private final AtomicLong totalTimeRunning = new AtomicLong(0);

    private MutableAssertionSummaryContainer virtAssertionsSummary = new MutableAssertionSummaryContainer();

    private Map<String, DataSourceStatus> dataSourceStatusMap = new HashMap<>();

    private List<DeploymentTag> tags = new ArrayList<>();

    protected RemoteVirtState() {
    }

    public RemoteVirtState(String virtID) {
        this.virtID = virtID;
    }

    @JsonProperty
    public long getStartTime() {
        return startTime.get();
    }

    @JsonProperty
    public void setStartTime(long timestamp) {
        startTime.set(timestamp);
    }

    /**
     * Reports the live total, including the current run if one is in progress; the stored value
     * changes only through setTotalTimeRunning and getAndUpdateTotalTimeRunning.
     */
    @JsonProperty
    public long getTotalTimeRunning() {
        return calculateTotalTimeRunning();
    }

    public void setTotalTimeRunning(long totalTime) {
        totalTimeRunning.set(totalTime);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * Flips the flag without touching the start time or the counters, unlike
     * setRunningAndResetTimerAndCounter.
     */
    protected void setRunning(boolean newRunningState) {
        synchronized (running) {
            running.set(newRunningState);
        }
    }

    public boolean isRunningStartup() {
        return runningStartup.get();
    }

    public void setRunningStartup(boolean newRunningState) {
        synchronized (runningStartup) {
            runningStartup.set(newRunningState);
        }
    }

    /**
     * compareAndSet succeeds only when the state really flips, so a second start call keeps the
     * first start time and counts. Going from false to true records now as the start and zeroes
     * sent and received. Going from true to false only clears the flag and leaves the total to
     * getAndUpdateTotalTimeRunning.
     */
    public void setRunningAndResetTimerAndCounter(boolean newRunningState) {
        synchronized (running) {
            boolean modified = running.compareAndSet(!newRunningState, newRunningState);
            if (modified && newRunningState) {
                long now = System.currentTimeMillis();
                startTime.set(now);
                resetSentReceivedCounters();
            }
        }
    }

    public long getReceived() {
        return received.get();
    }

    public long getSent() {
        return sent.get();
    }

    public long getErrors() {
        return errors.longValue();
    }

    public String getVirtID() {
        return virtID;
    }

    public String getProperty(String propertyName) {
        return virtPropertiesMap.get(propertyName);
    }

    public void setProperty(String propertyName, String value) {
        virtPropertiesMap.put(propertyName, value);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVirtType() {
        return virtType;
    }

    public void setVirtType(String virtType) {
        this.virtType = virtType;
    }

    public MutableAssertionSummaryContainer getVirtAssertionsSummary() {
        return virtAssertionsSummary;
    }

    public Map<String, String> getVirtPropertiesMap() {
        return virtPropertiesMap;
    }

    @JsonIgnore
    public String getTimeRunning() {
        return calculateTime();
    }

    @JsonIgnore
    public void addRequest() {
        received.incrementAndGet();
    }

    @JsonIgnore
    public void addResponse() {
        sent.incrementAndGet();
    }


    @JsonIgnore
    private void resetSentReceivedCounters() {
        received.set(0);
        sent.set(0);
    }

    /**
     * While running, formats the span from start to now; when stopped, it formats a zero duration
     * rather than the last run.
     */
    @JsonIgnore
    private String calculateTime() {
        synchronized (running) {
            if (running.get()) {
                return TimeUtils.formatTimeDuration(startTime.get(), System.currentTimeMillis());
            } else {
                return TimeUtils.formatTimeDuration(0, 0);
            }
        }
    }

    @JsonIgnore
    private long calculateTotalTimeRunning() {
        synchronized (running) {
            if (running.get()) {
                return totalTimeRunning.get() + (System.currentTimeMillis() - startTime.get());
            } else {
                return totalTimeRunning.get();
            }
        }
    }

    @JsonIgnore
    public long getAndUpdateTotalTimeRunning() {
        synchronized (running) {
            if (running.get()) {
                throw new IllegalStateException("This operation cannot be performed while the virtual service is running");
            }
            return totalTimeRunning.addAndGet(System.currentTimeMillis() - startTime.get());
        }
    }

    /**
     * Keyed by name, so a status with an existing name replaces the earlier one.
     */
    public void addDataSourceStatus(DataSourceStatus dataSourceStatus) {
        this.dataSourceStatusMap.put(dataSourceStatus.getName(), dataSourceStatus);
    }

    public Map<String, DataSourceStatus> getDataSourceStatuses() {
        return dataSourceStatusMap;
    }

    public List<DeploymentTag> getTags() {
        return tags;
    }

    /**
     * Stores the given list reference itself, so later changes by the caller show up here.
     */
    public void setTags(List<DeploymentTag> tags) {
        this.tags = tags;
    }
}
