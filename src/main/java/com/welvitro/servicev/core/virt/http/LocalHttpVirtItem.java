package com.welvitro.servicev.core.virt.http;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHttpVirt;
import com.welvitro.servicev.core.virt.LocalVirtItem;

/**
 * A SOAP or REST virt of the project, served by the HTTP engine of this program.
 */
public class LocalHttpVirtItem extends LocalVirtItem<SoapUIHttpVirt<?>> {

    public LocalHttpVirtItem(SvpMockService mockService, SvpEngine svpEngine, SoapUIHttpVirt<?> virt) {
        super(mockService, svpEngine, virt);
    }

    /**
     * The address the virt answers on, for example http://localhost:8090/api.
     */
    @Override
    public String getUrl() {
        String path = virt.getPath() == null ? "" : virt.getPath();
        return (virt.isHttpSecure() ? "https" : "http") + "://localhost:" + virt.getPort() + path;
    }
}
