/*
 * Pairs the byte-sequence decoder with its setup view: createDecoder builds a ByteSequenceStrategy
 * for a mock service, and createView wraps a hex editor panel built around that strategy in a
 * TcpDelimiterSetupView.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders.factories;

import com.welvitro.servicev.core.engine.impl.tcp.decoders.ByteSequenceStrategy;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpVirtDecoder;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;
import com.welvitro.servicev.core.ui.TcpVirtGuiUtils;

/**
 * @see ByteSequenceStrategy
 */
public class ByteSequenceStrategyFactory extends TcpVirtStrategyFactory {
    public final static String NAME = "Char/Byte sequence";
    public final static String DESCRIPTION = "";

    public ByteSequenceStrategyFactory() {
        super(NAME, DESCRIPTION);
    }


    @Override
    public TcpDelimiterSetupView createView(TcpVirtDecoder decoder , TcpVirtMockService tcpVirtMockService) {
        // The decoder must be a ByteSequenceStrategy, since the cast throws ClassCastException for
        // any other type; the hex editor panel is handed that strategy object.
        return new TcpDelimiterSetupView(TcpVirtGuiUtils.buildHexEditorPanel((ByteSequenceStrategy) decoder,
                true));
    }

    @Override
    public TcpVirtDecoder createDecoder( TcpVirtMockService tcpVirtMockService) {
        return new ByteSequenceStrategy(tcpVirtMockService);
    }

}
