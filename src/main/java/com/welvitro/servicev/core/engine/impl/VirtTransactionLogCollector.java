/*
 * A process-wide singleton that records start and stop times for each virt id and returns them as
 * formatted strings. setStartTime must be called first. Until then, setStopTime and both getters
 * throw VirtNotStartedException. Calling setStartTime again replaces the entry and resets the stop
 * time to 0. While the stop time is 0, getStopTime returns an empty string. clearById forgets an
 * id, so later calls throw again.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.support.DateUtil;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VirtTransactionLogCollector {

    private final Map<String, TimeLog> virtTimeLogs = new ConcurrentHashMap<String, TimeLog>();

    private VirtTransactionLogCollector() {
    }

    private static final VirtTransactionLogCollector instance = new VirtTransactionLogCollector();

    public static VirtTransactionLogCollector getInstance() {
        return instance;
    }

    public void setStartTime(String virtId, long startTime) {
        // A new TimeLog is stored each time, so a restart clears any earlier stop time.
        virtTimeLogs.put(virtId, new TimeLog(startTime, 0));
    }

    public void setStopTime(String virtId, long stopTime) {
        checkVirtIdExistsOrElseThrow(virtId);
        virtTimeLogs.get(virtId).stopTime = stopTime;
    }

    private void checkVirtIdExistsOrElseThrow(String virtId) {
        if (!virtTimeLogs.containsKey(virtId)) {
            throw new VirtNotStartedException();
        }
    }

    public String getStartTime(String virtId) {
        checkVirtIdExistsOrElseThrow(virtId);
        return virtTimeLogs.get(virtId).getStartTime();
    }

    public String getStopTime(String virtId) {
        checkVirtIdExistsOrElseThrow(virtId);
        return virtTimeLogs.get(virtId).getStopTime();
    }

    public void clearById(String key) {
        virtTimeLogs.remove(key);
    }

    private static class TimeLog {

        long startTime;
        long stopTime;

        public TimeLog(long startTime, long stopTime)
        {
            this.startTime = startTime;
            this.stopTime = stopTime;
        }

        public String getStartTime()
        {
            return DateUtil.formatExtraFull(new Date(startTime));
        }

        public String getStopTime()
        {
            // A stop time of 0 means the virt has not been stopped, and an empty string is
            // returned instead of a formatted date.
            return stopTime == 0 ? "" : DateUtil.formatExtraFull(new Date(stopTime));
        }
    }

    public static class VirtNotStartedException extends RuntimeException {
    }
}
