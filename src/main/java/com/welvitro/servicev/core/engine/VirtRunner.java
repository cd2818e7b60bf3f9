package com.welvitro.servicev.core.engine;

import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.Virt;

/**
 * Runs one virt on its protocol engine and counts what passes through it.
 */
public interface VirtRunner {

    Virt getVirt();

    VirtContext getVirtContext();

    boolean isRunning();

    /**
     * Milliseconds since the epoch of the last start, 0 before the first one.
     */
    long getLastStartedTime();

    /**
     * The transactions the virt has handled, kept up to the log's limit.
     */
    TransactionLog<?> getTransactionLog();

    long getRequestCounter();

    long getResponseCounter();

    AssertionSummaryContainer getVirtAssertionsSummary();

    Object getProperty(String name);

    void setProperty(String name, Object value);

    String[] getPropertyNames();

    void onStart();

    void onStop();
}
