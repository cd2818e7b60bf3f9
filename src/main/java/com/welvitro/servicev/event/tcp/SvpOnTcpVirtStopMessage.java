package com.welvitro.servicev.event.tcp;

import com.welvitro.servicev.core.engine.impl.tcp.TcpVirtRunner;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

public class SvpOnTcpVirtStopMessage extends SvpOnVirtStopMessage<TcpVirtRunner> {

    public SvpOnTcpVirtStopMessage(TcpVirtRunner virtRunner) {
        super(virtRunner);
    }
}
