package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

/**
 * Gives the virt and virt item of a mock service of the project, and the item that shows a virt
 * deployed on a virt server.
 */
public interface SoapUIVirtFactory {

    /**
     * The virt of the mock service, created on first use; null when no virt can be made for it.
     */
    Virt getVirt(SvpMockService mockService);

    /**
     * The virt of the mock service only when one was already created for it, otherwise null.
     */
    Virt getRunningVirt(SvpMockService mockService);

    LocalVirtItem getLocalVirtItem(SvpMockService mockService);

    /**
     * The item of a deployed virt, refreshed from the given state.
     */
    RemoteVirtItem updateAndGetRemoteVirtItem(RemoteVirtState virtState, String deploymentID, String serverName, String serverUrl);
}
