/*
 * Delimiter strategy that passes every buffer it receives on unchanged as one message, so each TCP
 * segment counts as a complete request or response.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders;

import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class SegmentForwardingStrategy extends TcpVirtDecoder {

    public SegmentForwardingStrategy(TcpVirtMockService tcpVirtMockService) {
        super("Segment Forwarding", tcpVirtMockService);
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        return forwardSegment(in, out);
    }

    @Override
    public String getParamsAsString() {
        // Has no parameters: it serializes to an empty string, and parseParamsFromString ignores
        // its input.
        return "";
    }

    @Override
    public void parseParamsFromString(String params) {

    }
}
