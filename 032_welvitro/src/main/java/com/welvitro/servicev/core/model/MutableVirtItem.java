/*
 * Holds the live state of one virtual item: its identity, title, port and path, plus thread-safe
 * counters for sent and received messages and a start time. Starting it through setRunning stamps
 * the clock and zeroes both counters. getTime then formats the time elapsed since that stamp, and
 * shows a zero duration while the item is stopped.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.support.TimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.servicev.core.model.impl.MutableAssertionSummaryContainer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.concurrent.GuardedBy;

/**
 * Mutable VirtItem implementation
 *
 * Time related stuff must be resettable
 */
public class MutableVirtItem implements VirtItem {

    private String virtID;
    private String title;
    private int port;
    private String path;

    /**
     * setRunning and calculateTime both access this under the running monitor, so the start time
     * read for a running item matches the moment it was started.
     */
    @GuardedBy("running")
    private final AtomicLong startTime = new AtomicLong( 0L );
    private final AtomicBoolean running = new AtomicBoolean( false );
    private final AtomicLong received = new AtomicLong( 0L );
    private final AtomicLong sent = new AtomicLong( 0L );
    private MutableAssertionSummaryContainer virtAssertionsSummary = new MutableAssertionSummaryContainer();

    /**
     * Leaves virtID, title and path null and port zero.
     */
    protected MutableVirtItem() {
    }

    public MutableVirtItem(String virtID) {
        this.virtID = virtID;
    }

    @Override
    @JsonProperty
    public long getStartTime() {
        return startTime.get();
    }

    /**
     * Sets the value directly, without the running lock and without touching the flag or the
     * counters.
     */
    @JsonProperty
    public void setStartTime( long startTime ) {
        this.startTime.set( startTime );
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    @JsonIgnore
    public boolean isTitleEditable() {
        return true;
    }

    @Override
    public void setTitle( String title ) {
        this.title = title;
    }

    @Override
    public boolean isRunning() {
        return running.get();
    }

    @Override
    @JsonIgnore
    public String getTime() {
        return calculateTime();
    }

    @Override
    public long getReceived() {
        return received.get();
    }

    @Override
    public long getSent() {
        return sent.get();
    }

    @Override
    public String getVirtID() {
        return virtID;
    }

    @Override
    public int getPort() {
        return port;
    }

    public void setPort( int port ) {
        this.port = port;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath( String path ) {
        this.path = path;
    }

    @Override
    @JsonIgnore
    public String getLocation() {
        return "";
    }


    /**
     * Each call adds one to the sent counter, which restarts at zero on every start.
     */
    public void addRequest() {
        sent.incrementAndGet();
    }

    public void addResponse() {
        received.incrementAndGet();
    }

    /**
     * compareAndSet succeeds only on a real change of state, so calling with true while already
     * running keeps the old start time and counts. Stopping leaves the start time and counters as
     * they were.
     */
    public void setRunning( boolean isRunning ) {
        synchronized (running) {
            if(running.compareAndSet( !isRunning, isRunning )) {
                if(isRunning) {
                    long currentTime = System.currentTimeMillis();

                    // on start: record the start time and clear the counters
                    startTime.set( currentTime );
                    resetSentReceivedCounters();
                }
            }
        }
    }

    private void resetSentReceivedCounters() {
        received.set( 0L );
        sent.set( 0L );
    }

    @Override
    public MutableAssertionSummaryContainer getVirtAssertionsSummary() {
        return virtAssertionsSummary;
    }

    @Override
    public void updateFrom( VirtItem virtItem ) {
        // Always throws; copying state from another item is not supported here.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateTime() {
    }

    /**
     * For example, an item started at time T and read at T plus 5000 ms gives a 5000 ms duration;
     * when stopped, both ends are zero.
     */
    private String calculateTime() {
        synchronized (running) {
            if( running.get() ) {
                return TimeUtils.formatTimeDuration( startTime.get(), System.currentTimeMillis() );
            }
        }
        return TimeUtils.formatTimeDuration( 0L, 0L );
    }
}
