/*
 * Collects the results of one assertion at one path. Each success, and each failure grouped by its
 * error message, is stored as an AssertionResultKey made from System.nanoTime() and the caller's
 * timestamp. Each list is guarded by synchronizing on the list itself, and the error map is a
 * ConcurrentHashMap, so threads can add results at the same time. Counts are sums of list sizes,
 * and equality and hashing use only the name and path.
 */
package com.welvitro.servicev.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.servicev.core.model.impl.AssertionResultKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VirtAssertionSummary {

    private String assertionName;
    private String path;
    private List<AssertionResultKey> successTimestamps = new ArrayList<>();
    private Map<String, List<AssertionResultKey>> timestampsByError = new ConcurrentHashMap<>();

    /**
     * Leaves the name and path null, so uniqueKey returns "nullnull".
     */
    VirtAssertionSummary() {
    }

    public VirtAssertionSummary(String assertionName, String path) {
        this.assertionName = assertionName;
        this.path = path;
    }

    @JsonProperty
    public String getAssertionName() {
        return assertionName;
    }

    @JsonProperty
    public String getPath() {
        return path;
    }

    @JsonProperty
    public Map<String, List<AssertionResultKey>> getTimestampsByError() {
        return timestampsByError;
    }

    /**
     * Locks each list separately, so during concurrent adds the total is built from sizes read at
     * slightly different moments rather than from one snapshot.
     */
    @JsonIgnore
    public int getTotalCount() {
        int successes;
        synchronized (successTimestamps) {
            successes = successTimestamps.size();
        }
        return successes + getFailuresCount();
    }

    @JsonIgnore
    public int getFailuresCount() {
        int result = 0;
        for (List<?> failures : timestampsByError.values()) {
            synchronized (failures) {
                result += failures.size();
            }
        }
        return result;
    }

    public void addSuccess(long timestamp) {
        synchronized (successTimestamps) {
            successTimestamps.add(new AssertionResultKey(System.nanoTime(), timestamp));
        }
    }

    public void addError(long timestamp, String errorMessage) {
        // If two threads add the first error for the same message at once, putIfAbsent keeps one
        // list and the losing thread switches to it, so neither entry is lost.
        List<AssertionResultKey> timestamps = timestampsByError.get(errorMessage);
        if (timestamps == null) {
            timestamps = new ArrayList<>();
            List<AssertionResultKey> existing = timestampsByError.putIfAbsent(errorMessage, timestamps);
            if (existing != null) timestamps = existing;
        }
        synchronized (timestamps) {
            timestamps.add(new AssertionResultKey(System.nanoTime(), timestamp));
        }
    }

    /**
     * Returns the live list, so code that iterates it while results are being added must
     * synchronize on it as addSuccess does.
     */
    @JsonProperty
    public List<AssertionResultKey> getSuccessTimestamps() {
        return successTimestamps;
    }

    @JsonIgnore
    public String uniqueKey() {
        // Plain concatenation with no separator: name "ab" with path "c" and name "a" with path
        // "bc" both give "abc".
        return assertionName + path;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || !(other instanceof VirtAssertionSummary that)) return false;
        return uniqueKey().equals(that.uniqueKey());
    }

    @Override
    public int hashCode() {
        return uniqueKey().hashCode();
    }

    @Override
    public String toString() {
        return "VirtAssertionSummary{" +
                "assertionName='" + assertionName + '\'' +
                ", path='" + path + '\'' +
                ", successTimestamps=" + successTimestamps +
                ", timestampsByError=" + timestampsByError +
                '}';
    }
}
