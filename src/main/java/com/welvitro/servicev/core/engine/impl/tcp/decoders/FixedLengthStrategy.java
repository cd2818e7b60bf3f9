/*
 * Cuts the byte stream into messages of a fixed number of bytes, each written out as its own
 * buffer, and passes segments through unchanged when the length is zero or less. The length is
 * stored as a plain decimal string.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders;

import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class FixedLengthStrategy extends TcpVirtDecoder {

    private int messageLength;

    public FixedLengthStrategy(TcpVirtMockService tcpVirtMockService) {
        super("Fixed Length", tcpVirtMockService);
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        if (messageLength <= 0) {
            return forwardSegment(in, out);
        }

        // At most one message is emitted per call, and shorter input is left in the buffer.
        if (in.remaining() >= messageLength) {
            byte[] message = new byte[messageLength];
            in.get(message, 0, messageLength);
            out.write(IoBuffer.wrap(message));
            return true;
        }
        return false; // Not enough data to read a complete message, return false to indicate to read more data
    }

    public int getMessageLength() {
        return messageLength;
    }

    public void setMessageLength(int messageLength) {
        this.messageLength = messageLength;
    }

    @Override
    public String getParamsAsString() {
        return Integer.toString(messageLength);
    }

    @Override
    public void parseParamsFromString(String params) {
        // Missing or non-numeric params default to a length of 20 bytes.
        messageLength = NumberUtils.toInt(params, 20);
    }

}
