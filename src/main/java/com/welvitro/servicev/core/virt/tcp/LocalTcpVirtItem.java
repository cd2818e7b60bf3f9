package com.welvitro.servicev.core.virt.tcp;

import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.tcp.TcpVirtualService;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;
import com.welvitro.servicev.core.virt.LocalVirtItem;

/**
 * A TCP virt of the project, served by the TCP engine of this program.
 */
public class LocalTcpVirtItem extends LocalVirtItem<TcpVirtualService> {

    public LocalTcpVirtItem(TcpVirtMockService mockService, SvpEngine svpEngine, TcpVirtualService virt) {
        super(mockService, svpEngine, virt);
    }

    /**
     * The socket a client connects to, host:port as the remote TCP items give it, e.g.
     * localhost:9897.
     */
    @Override
    public String getUrl() {
        return "localhost:" + virt.getPort();
    }
}
