package com.welvitro.servicev.provider;

import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogAdaptor;

/**
 * The desktop parts of one kind of virt deployed on a VirtServer, picked by the virt's state.
 */
public interface RemoteVirtResourcesProvider {

    boolean canHandle(RemoteVirtState state);

    VirtTransactionLogAdaptor getTransactionLogAdaptor();
}
