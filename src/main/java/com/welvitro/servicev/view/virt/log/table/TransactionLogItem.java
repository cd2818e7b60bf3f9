package com.welvitro.servicev.view.virt.log.table;

import com.eviware.soapui.model.iface.MessageContainer;

/**
 * One row of the transaction log table: the incoming and outgoing text shown in the table, whether
 * the exchange failed, and the message it was made from (opened in the inspectors and exported).
 */
public class TransactionLogItem {
    private final String incoming;
    private final String outgoing;
    private final boolean error;
    private final MessageContainer data;

    public TransactionLogItem(String incoming, String outgoing, boolean error, MessageContainer data) {
        this.incoming = incoming;
        this.outgoing = outgoing;
        this.error = error;
        this.data = data;
    }

    public String getIncoming() {
        return incoming;
    }

    public String getOutgoing() {
        return outgoing;
    }

    public boolean isError() {
        return error;
    }

    public MessageContainer getData() {
        return data;
    }
}
