/*
 * Accumulates virtual service assertion results into summaries keyed by an AssertionFullName made
 * of assertion name, virt name, operation and path. Keys are stored as the name's string form so
 * Jackson can write the map under "assertions"; getAssertionSummaryByAssertionFullName turns them
 * back into AssertionFullName objects with the key deserializer. Adding is a synchronized
 * get-or-create per key, and the count methods sum the failures or totals of every
 * VirtAssertionSummary across all entries.
 */
package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.servicev.core.model.AssertionFullName;
import com.welvitro.servicev.core.model.AssertionSummary;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.VirtAssertionSummary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MutableAssertionSummaryContainer implements AssertionSummaryContainer {
    @JsonProperty("assertions")
    private Map<String, AssertionSummary> assertionSummaryByAssertionFullName = new ConcurrentHashMap<>();
    private final AssertionFullName.AssertionFullNameKeyDeserializer deserializer = new AssertionFullName.AssertionFullNameKeyDeserializer();

    public MutableAssertionSummaryContainer() {
    }

    /**
     * Synchronized so the get-then-put for a key is atomic; otherwise two threads could each
     * create a summary for the same key and one thread's results would be lost. Results whose four
     * name parts match merge into one summary.
     */
    public synchronized void addAssertionResults(String virtName, List<? extends VirtAssertionResult> assertionResults) {
        for (VirtAssertionResult assertionResult : assertionResults) {
            AssertionFullName assertionFullName = fullAssertionName(virtName, assertionResult);
            AssertionSummary summary = assertionSummaryByAssertionFullName.get(assertionFullName.toString());
            if (summary == null) {
                summary = new AssertionSummary();
                assertionSummaryByAssertionFullName.put(assertionFullName.toString(), summary);
            }

            summary.add(assertionResult);
        }
    }

    static public AssertionFullName fullAssertionName(String virtName, VirtAssertionResult assertionResult) {
        return new AssertionFullName(assertionResult.getAssertionName(),
                virtName, assertionResult.getOperation(),
                assertionResult.getPath());
    }

    @Override
    @JsonIgnore
    public Map<AssertionFullName, AssertionSummary> getAssertionSummaryByAssertionFullName() {
        // Builds a fresh HashMap on every call, so changes to it do not reach the container. It
        // relies on toString and deserializeKey round-tripping each key.
        Map<AssertionFullName, AssertionSummary> result = new HashMap<>(assertionSummaryByAssertionFullName.size());
        for (Map.Entry<String, AssertionSummary> entry : assertionSummaryByAssertionFullName.entrySet()) {
            result.put(deserializer.deserializeKey(entry.getKey()), entry.getValue());
        }
        return result;
    }

    protected void setAssertions(Map<String, AssertionSummary> assertions) {
        // Replaces the backing map with the given instance itself rather than copying its entries.
        assertionSummaryByAssertionFullName = assertions;
    }

    @Override
    @JsonIgnore
    public int failuresCount() {
        // Sums failures across all entries; an empty container gives 0, and totalCount works the
        // same way.
        int count = 0;
        for (AssertionSummary assertionSummary : assertionSummaryByAssertionFullName.values()) {
            for (VirtAssertionSummary virtAssertion : assertionSummary.getAssertionSummaries()) {
                count += virtAssertion.getFailuresCount();
            }
        }

        return count;
    }

    @Override
    @JsonIgnore
    public int totalCount() {
        int count = 0;
        for (AssertionSummary assertionSummary : assertionSummaryByAssertionFullName.values()) {
            for (VirtAssertionSummary virtAssertion : assertionSummary.getAssertionSummaries()) {
                count += virtAssertion.getTotalCount();
            }
        }

        return count;
    }

    public void clear() {
        assertionSummaryByAssertionFullName.clear();
    }
}
