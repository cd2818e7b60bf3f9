/*
 * Supplies the segment-forwarding decoder, whose setup view holds no controls: createView returns
 * an empty panel and createDecoder builds a SegmentForwardingStrategy for a mock service.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders.factories;

import com.eviware.soapui.support.SBPanel;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.SegmentForwardingStrategy;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpVirtDecoder;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * @see SegmentForwardingStrategy
 */
public class SegmentForwardingStrategyFactory extends TcpVirtStrategyFactory {
    public final static String NAME = "Segment Forwarding";
    public final static String DESCRIPTION = "";

    public SegmentForwardingStrategyFactory()  {
        super( NAME, DESCRIPTION);
    }

    @Override
    public TcpDelimiterSetupView createView(TcpVirtDecoder decoder, TcpVirtMockService tcpVirtMockService) {
        final JPanel panel = new SBPanel();
        // Limits the empty panel's maximum size to 1 by 1 pixel, so it asks for almost no room;
        // neither argument of createView is read.
        panel.setMaximumSize( new Dimension( 1, 1 ) );
        return new TcpDelimiterSetupView(panel);
    }

    @Override
    public TcpVirtDecoder createDecoder(TcpVirtMockService tcpVirtMockService) {
        return new SegmentForwardingStrategy(tcpVirtMockService);
    }
}
