/*
 * Transaction log entries read from the server. The no-argument constructor leaves the status to
 * the superclass and keeps the empty list. The other stores whatever list it is given, null
 * included.
 */
package com.welvitro.servicev.server.proxy.response;

import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;

import java.util.Collections;
import java.util.List;

public class TransactionLogResponse extends SvpProxyResponse {

    private List<SerializableMockResultMessageExchange> transactionLog = Collections.emptyList();

    public TransactionLogResponse() {
    }

    public TransactionLogResponse(Response response, List<SerializableMockResultMessageExchange> transactionLog) {
        super(response);
        this.transactionLog = transactionLog;
    }

    public List<SerializableMockResultMessageExchange> getTransactionLog() {
        return transactionLog;
    }
}
