package com.welvitro.servicev.core.engine.impl.tcp.decoders.factories;

import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpVirtDecoder;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

/**
 * One kind of message framing (delimiter strategy) of a TCP virt: it builds the decoder that frames
 * the bytes and the view that edits the decoder's settings. Factories are registered by name in
 * TcpDelimitersRegistry.
 */
public abstract class TcpVirtStrategyFactory {

    private final String name;
    private final String description;

    protected TcpVirtStrategyFactory(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public abstract TcpDelimiterSetupView createView(TcpVirtDecoder decoder, TcpVirtMockService tcpVirtMockService);

    public abstract TcpVirtDecoder createDecoder(TcpVirtMockService tcpVirtMockService);
}
