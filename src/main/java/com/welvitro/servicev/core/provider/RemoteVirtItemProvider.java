package com.welvitro.servicev.core.provider;

import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

/**
 * Makes the item that shows one kind of virt deployed on a virt server.
 */
public interface RemoteVirtItemProvider {

    boolean canHandle(RemoteVirtState state);

    RemoteVirtItem getRemoteVirtItemFor(RemoteVirtState state, String deploymentId, String serverName, String serverUrl);
}
