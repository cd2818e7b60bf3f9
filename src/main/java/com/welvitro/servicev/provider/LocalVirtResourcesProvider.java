package com.welvitro.servicev.provider;

import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogAdaptor;

/**
 * The desktop parts of one kind of virt (HTTP, JMS, JDBC, TCP) that views pick by the virt's
 * state.
 */
public interface LocalVirtResourcesProvider {

    boolean canHandle(RemoteVirtState state);

    VirtTransactionLogAdaptor getTransactionLogAdaptor();
}
