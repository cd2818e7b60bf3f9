/*
 * Runs a TCP virtual service by passing doRun on to the connection acceptor it was given. On stop,
 * it completes the base runner's onStop first and then shuts that acceptor down.
 */
package com.welvitro.servicev.core.engine.impl.tcp;

import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.impl.AbstractVirtRunner;
import com.welvitro.servicev.core.engine.impl.tcp.handlers.TcpClientToVirtConnectionAcceptor;
import com.welvitro.servicev.core.model.impl.jms.MessageRoute;

import java.io.IOException;

public class TcpVirtRunner extends AbstractVirtRunner<TcpVirtualService, MessageRoute> {

    private final TcpClientToVirtConnectionAcceptor connectionAcceptor;

    public TcpVirtRunner(TcpVirtualService virt, TcpClientToVirtConnectionAcceptor connectionAcceptor, ReadyApiEventBus eventBus) {
        super(virt, eventBus);
        this.connectionAcceptor = connectionAcceptor;
    }

    public void doRun() throws IOException {
        connectionAcceptor.doRun();
    }

    @Override
    public void onStop() {
        super.onStop();
        connectionAcceptor.shutdown();
    }

}
