package com.welvitro.servicev.core.model;

import java.util.Map;

/**
 * The results of the assertions a virt ran on its requests, summed per assertion.
 */
public interface AssertionSummaryContainer {

    Map<AssertionFullName, AssertionSummary> getAssertionSummaryByAssertionFullName();

    int failuresCount();

    int totalCount();
}
