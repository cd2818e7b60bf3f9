/*
 * Supplies the transaction log adaptor for HTTP virts under both the local and the remote provider
 * interfaces. canHandle accepts a state only when VirtItemHelper.isHttpVirt does, and every call
 * returns the same adaptor made with the provider.
 */
package com.welvitro.servicev.provider;

import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.view.virt.log.HttpVirtTransactionLogAdaptor;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogAdaptor;

/**
 * Desktop parts of HTTP (REST and SOAP) virts.
 */
public class HttpLocalVirtResourcesProvider implements LocalVirtResourcesProvider, RemoteVirtResourcesProvider {

    private final VirtTransactionLogAdaptor transactionLogAdaptor = new HttpVirtTransactionLogAdaptor();

    @Override
    public boolean canHandle(RemoteVirtState state) {
        return VirtItemHelper.isHttpVirt(state);
    }

    @Override
    public VirtTransactionLogAdaptor getTransactionLogAdaptor() {
        return transactionLogAdaptor;
    }
}
