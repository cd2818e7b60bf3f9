/*
 * Folds assertion results into one VirtAssertionSummary per key, where the key comes from
 * uniqueKey on a summary built from the assertion name and path. A result with errors records one
 * error per error message, and a result without errors records one success, each with the result's
 * timestamp. Totals are summed over all summaries on each call. Only the map is serialized,
 * through its annotated field; the computed getters are excluded.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Summary of assertions execution.
 * Same entries are aggregated to the single row and the number of failures/successes are incremented.
 */
public class AssertionSummary {

    /**
     * Sentinel passed in place of a message for a passing result; the private add tells success
     * from failure by comparing against it.
     */
    private static final String NO_ERROR = "";

    @JsonProperty
    private Map<String, VirtAssertionSummary> summaryByAssertionKey = new HashMap<>();

    protected void setSummaryByAssertionKey(Map<String, VirtAssertionSummary> summaryByAssertionKey) {
        this.summaryByAssertionKey = summaryByAssertionKey;
    }

    public void add(VirtAssertionResult assertionResult) {
        // A result carrying three errors adds three error records to the same summary, so failure
        // counts follow error messages, not results.
        if (assertionResult.hasErrors()) {
            for (AssertionError error : assertionResult.getErrors()) {
                add(assertionResult, error.getMessage());
            }
        } else {
            add(assertionResult, NO_ERROR);
        }
    }

    @JsonIgnore
    public Collection<VirtAssertionSummary> getAssertionSummaries() {
        return summaryByAssertionKey.values();
    }

    @JsonIgnore
    public int getTotalCount() {
        int result = 0;
        for (VirtAssertionSummary summary : summaryByAssertionKey.values()) {
            // Recomputed on every call from the current entries, so an empty summary returns 0.
            result += summary.getTotalCount();
        }
        return result;
    }

    @JsonIgnore
    public int getFailuresCount() {
        int result = 0;
        for (VirtAssertionSummary summary : summaryByAssertionKey.values()) {
            result += summary.getFailuresCount();
        }
        return result;
    }

    private void add(VirtAssertionResult virtAssertionResult, String errorMessage) {
        VirtAssertionSummary existingSummary = createOrGet(virtAssertionResult);

        if (errorMessage.equals(NO_ERROR)) {
            existingSummary.addSuccess(virtAssertionResult.getTimestamp());
        } else {
            existingSummary.addError(virtAssertionResult.getTimestamp(), errorMessage);
        }
    }

    private VirtAssertionSummary createOrGet(VirtAssertionResult virtAssertionResult) {
        // A fresh summary is built just to compute the key. It is stored only when the key is new;
        // otherwise it is dropped and the existing entry is returned.
        var summary = new VirtAssertionSummary(virtAssertionResult.getAssertionName(),
                virtAssertionResult.getPath());
        String key = summary.uniqueKey();

        VirtAssertionSummary existingSummary = summaryByAssertionKey.get(key);
        if (existingSummary == null) {
            existingSummary = summary;
            summaryByAssertionKey.put(key, summary);
        }

        return existingSummary;
    }

    @Override
    public String toString() {
        return "AssertionSummary" +
                "{summaryByAssertionKey=" + summaryByAssertionKey +
                '}';
    }
}
