package com.welvitro.servicev.core.engine;

import com.eviware.soapui.model.iface.MessageContainer;

import java.util.List;

/**
 * The message exchanges a runner has handled, one list of messages per transaction.
 */
public interface TransactionLog<MessageType extends MessageContainer> {

    void addTransaction(List<MessageType> transaction);

    List<List<MessageType>> getTransactions();

    List<MessageType> getResultAt(int index);

    int getResultCount();

    long getMaxResults();

    MessageType findMessageByTimestamp(long timeStamp);

    void clearResults();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    VirtRunner getVirtRunner();

    void onStart();

    void onStop();
}
