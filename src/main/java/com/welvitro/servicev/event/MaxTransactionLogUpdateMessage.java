package com.welvitro.servicev.event;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when the number of transactions kept per virt changes.
 */
public class MaxTransactionLogUpdateMessage implements ReadyApiMessage {
    private final int maxTransactionLog;

    public MaxTransactionLogUpdateMessage(int maxTransactionLog) {
        this.maxTransactionLog = maxTransactionLog;
    }

    public int getMaxTransactionLog() {
        return maxTransactionLog;
    }
}
