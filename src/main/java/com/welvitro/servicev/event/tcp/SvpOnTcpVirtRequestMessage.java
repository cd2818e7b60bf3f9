/*
 * Request event for a TCP virt. The overrides narrow the return types by casting, relying on the
 * superclass returning the runner and request that this constructor passed it.
 */
package com.welvitro.servicev.event.tcp;

import com.welvitro.servicev.core.engine.impl.tcp.TcpVirtRunner;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtRequest;
import com.welvitro.servicev.event.SvpOnRequestMessage;

public class SvpOnTcpVirtRequestMessage extends SvpOnRequestMessage {

    public SvpOnTcpVirtRequestMessage(TcpVirtRunner virtRunner, TcpVirtRequest request) {
        super(virtRunner, request);
    }

    @Override
    public TcpVirtRunner getVirtRunner() {
        return (TcpVirtRunner) super.getVirtRunner();
    }

    @Override
    public TcpVirtRequest getVirtRequest() {
        return (TcpVirtRequest) super.getVirtRequest();
    }
}
