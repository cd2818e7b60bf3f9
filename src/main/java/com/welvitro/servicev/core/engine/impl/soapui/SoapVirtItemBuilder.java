/*
 * Builds virtual items for WSDL mock services. canCreateVirtItemFor accepts only
 * WsdlMockServicePro instances. createVirtItem pairs a new SoapUIWsdlVirt with a LocalHttpVirtItem
 * and initialises the item before returning it.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.google.inject.Singleton;
import com.welvitro.servicev.core.builder.VirtItemBuilder;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;

@Singleton
public class SoapVirtItemBuilder implements VirtItemBuilder<WsdlMockServicePro> {

    @Override
    public boolean canCreateVirtItemFor(SvpMockService svpMockService) {
        return svpMockService instanceof WsdlMockServicePro;
    }

    @Override
    public VirtItem createVirtItem(SvpEngine svpEngine, WsdlMockServicePro wsdlMockServicePro,
                                   ListenerRegistry listenerRegistry) {
        SoapUIWsdlVirt virt = new SoapUIWsdlVirt(wsdlMockServicePro, listenerRegistry);
        LocalHttpVirtItem virtItem = new LocalHttpVirtItem(wsdlMockServicePro, svpEngine, virt);
        // init runs here, so callers always receive an initialised item. Each call creates a
        // separate virt and item.
        virtItem.init();
        return virtItem;
    }
}
