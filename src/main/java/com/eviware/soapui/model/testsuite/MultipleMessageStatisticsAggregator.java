package com.eviware.soapui.model.testsuite;

/**
 * The result of one assertion over many messages: its overall status and how many messages passed
 * and failed.
 */
public class MultipleMessageStatisticsAggregator {
    private final Assertable.AssertionStatus status;
    private final int passedCount;
    private final int failedCount;

    public MultipleMessageStatisticsAggregator(Assertable.AssertionStatus status, int passedCount, int failedCount) {
        this.status = status;
        this.passedCount = passedCount;
        this.failedCount = failedCount;
    }

    public Assertable.AssertionStatus getStatus() {
        return status;
    }

    public int getPassedCount() {
        return passedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    @Override
    public String toString() {
        return passedCount + " passed, " + failedCount + " failed of " + (passedCount + failedCount);
    }
}
