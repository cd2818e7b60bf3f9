/*
 * Holds a list snapshot of message exchanges taken from a queue.
 */
package com.welvitro.servicev.core.model;

import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

public class RemoteTransactionLog {

    private final List<SerializableMockResultMessageExchange> remoteTransactions;

    public RemoteTransactionLog() {
        // Collections.emptyList is immutable, so a log built this way cannot be added to.
        remoteTransactions = Collections.emptyList();
    }

    public RemoteTransactionLog(Queue<SerializableMockResultMessageExchange> messageExchanges) {
        // Copies the queue in its iteration order, so later changes to the queue do not show up
        // here.
        this.remoteTransactions = new ArrayList<>(messageExchanges);
    }

    public List<SerializableMockResultMessageExchange> getRemoteTransactions() {
        return remoteTransactions;
    }


}
