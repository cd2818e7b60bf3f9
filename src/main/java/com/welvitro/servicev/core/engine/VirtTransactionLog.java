/*
 * Describes a log of message exchanges that can be switched on or off, counted, read by index or
 * as a list, and cleared.
 */
package com.welvitro.servicev.core.engine;

import com.eviware.soapui.model.iface.MessageExchange;

import java.util.List;

public interface VirtTransactionLog {

    int getResultCount();

    MessageExchange getResultAt(int index);

    void clearResults();

    void setEnabled( boolean enabled );

    boolean isEnabled();

    List<MessageExchange> getTransactions();
}
