/*
 * Collects one status-and-errors record per message as an assertion runs over many messages, and
 * counts the records by status. Every public method is synchronized on the instance, so one thread
 * can add results while another reads them. The private counter is called only from synchronized
 * methods.
 */
package com.eviware.soapui.impl.multiconfiguration;

import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionError;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one assertion on each of many messages, in the order the messages came.
 */
public class MultipleMessagesAssertionResult {
    private final List<MessageResult> results = new ArrayList<>();

    public MultipleMessagesAssertionResult() {
    }

    /**
     * Starts the list with a single message's result.
     */
    public MultipleMessagesAssertionResult(Assertable.AssertionStatus status, AssertionError[] errors) {
        add(status, errors);
    }

    public synchronized void add(Assertable.AssertionStatus status, AssertionError[] errors) {
        results.add(new MessageResult(status, errors));
    }

    /**
     * The index is zero-based, in arrival order; an index outside the list throws from the
     * underlying list.
     */
    public synchronized MessageResult get(int index) {
        return results.get(index);
    }

    public synchronized int getMessagesCount() {
        return results.size();
    }

    public synchronized int getPassedMessagesCount() {
        return count(Assertable.AssertionStatus.VALID);
    }

    /**
     * The passed and failed counts need not add up to the message count, because any status other
     * than VALID or FAILED is counted in neither. For example, 5 results with 3 VALID, 1 FAILED
     * and 1 other status give 3 passed and 1 failed.
     */
    public synchronized int getFailedMessagesCount() {
        return count(Assertable.AssertionStatus.FAILED);
    }

    private int count(Assertable.AssertionStatus status) {
        int count = 0;
        for (MessageResult result : results) {
            if (result.getAssertionStatus() == status) {
                count++;
            }
        }
        return count;
    }

    /**
     * The result of the assertion on one message.
     */
    public static class MessageResult {
        private final Assertable.AssertionStatus assertionStatus;
        /**
         * Stored as passed in, with no copy and no null check.
         */
        private final AssertionError[] assertionErrors;

        MessageResult(Assertable.AssertionStatus assertionStatus, AssertionError[] assertionErrors) {
            this.assertionStatus = assertionStatus;
            this.assertionErrors = assertionErrors;
        }

        public Assertable.AssertionStatus getAssertionStatus() {
            return assertionStatus;
        }

        public AssertionError[] getAssertionErrors() {
            return assertionErrors;
        }
    }
}
