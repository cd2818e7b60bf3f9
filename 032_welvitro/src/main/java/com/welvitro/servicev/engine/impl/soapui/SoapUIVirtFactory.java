/*
 * Contract for obtaining SoapUIHttpVirt adapters and local virt items for SvpMockService
 * instances, and remote virt items looked up by deployment and server.
 */
package com.welvitro.servicev.engine.impl.soapui;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.welvitro.servicev.core.model.MutableVirtItem;
import com.welvitro.servicev.model.virt.LocalVirtItem;
import com.welvitro.servicev.model.virt.RemoteVirtItem;

public interface SoapUIVirtFactory {

    public SoapUIHttpVirt getSoapUiVirt(SvpMockService mockService);

    public LocalVirtItem getLocalVirtItem(SvpMockService mockService);

    RemoteVirtItem getRemoteVirtItem(MutableVirtItem item, String deploymentId, String mockserviceID, String serverRun);
}
