/*
 * Base for the TCP delimiter strategies: a MINA cumulative decoder that carries a display name and
 * the owning virtual service. Subclasses supply framing in doDecode and convert their settings to
 * and from a string.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders;

import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public abstract class TcpVirtDecoder extends CumulativeProtocolDecoder {

    private String name;
    protected TcpVirtMockService tcpVirtMockService;

    public TcpVirtDecoder(String name, TcpVirtMockService tcpVirtMockService) {
        this.name = name;
        this.tcpVirtMockService = tcpVirtMockService;
    }

    public String getName() {
        return name;
    }

    public abstract String getParamsAsString();

    public abstract void parseParamsFromString(String params);

    /**
     * By default, outgoing messages are returned unchanged.
     */
    public byte[] encodeMessage(byte[] message) {
        return message;
    }

    /**
     * Copies every remaining byte into one new message and returns true. The buffer is then empty,
     * so the cumulative decoder stops looping; for example, 40 bytes left yield one 40-byte
     * message.
     */
    protected boolean forwardSegment(IoBuffer in, ProtocolDecoderOutput out) {
        byte[] b = new byte[in.remaining()];
        in.get(b);
        out.write(IoBuffer.wrap(b));
        return true;
    }
}
