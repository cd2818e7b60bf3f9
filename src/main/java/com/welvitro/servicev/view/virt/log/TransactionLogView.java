package com.welvitro.servicev.view.virt.log;

import com.eviware.soapui.model.iface.MessageContainer;

/**
 * A view listing a virt's transactions, one row per message.
 */
public interface TransactionLogView {

    void addRow(MessageContainer messageContainer);

    void clearRows();
}
