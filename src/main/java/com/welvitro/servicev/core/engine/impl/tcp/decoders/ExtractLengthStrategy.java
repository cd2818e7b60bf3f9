/*
 * Extracts length-prefixed messages: a signed 8-, 16- or 32-bit length is read readFromPosition
 * bytes after the buffer's current position, and the body starts dataOffset bytes after that
 * position. doDecode emits only the body, so header bytes before dataOffset are dropped, and it
 * rewinds the buffer until a whole body is present. The three settings round-trip through a
 * colon-separated string such as "SIGNED_16_BIT:0:2".
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders;

import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.factories.ExtractLengthStrategyFactory;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class ExtractLengthStrategy extends TcpVirtDecoder {

    private int readFromPosition;

    private int dataOffset;

    private ExtractLengthStrategyFactory.PrimitiveType readAs = ExtractLengthStrategyFactory.PrimitiveType.SIGNED_8_BIT;

    public ExtractLengthStrategy(TcpVirtMockService tcpVirtMockService) {
        super("Extract Length", tcpVirtMockService);
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        // Ensures the length field and the start of the body both lie within the unread bytes
        // before anything is read.
        if (in.remaining() < readAs.getNumberOfBytes() || in.remaining() < readFromPosition + readAs.getNumberOfBytes() || in.remaining() < dataOffset) {
            return false;
        }
        int messageLength = -1;
        int startPosition = in.position();
        in.position(startPosition + readFromPosition);
        messageLength = switch (readAs) {
            case SIGNED_8_BIT -> in.get();
            case SIGNED_16_BIT -> in.getShort();
            case SIGNED_32_BIT -> in.getInt();
        };
        if (messageLength < 0) {
            // Skips all buffered bytes before failing, so the same invalid data is not decoded
            // again.
            in.position(in.limit());
            throw new ProtocolDecoderException("Invalid message length " + messageLength + " read by " + getName() + " decoder");
        }
        // Example: SIGNED_16_BIT at readFromPosition 0 with dataOffset 2, on bytes 00 03 41 42 43
        // in big-endian order, gives length 3 and body 41 42 43.
        in.position(startPosition + dataOffset);

        if (in.remaining() < messageLength) {
            // Rewinds to the start so the length field is read again once more bytes arrive.
            in.position(startPosition);
            return false;
        }

        byte[] data = new byte[messageLength];
        in.get(data, 0, messageLength);
        out.write(IoBuffer.wrap(data));
        return true;
    }

    public int getReadFromPosition() {
        return readFromPosition;
    }

    public void setReadFromPosition(int readFromPosition) {
        this.readFromPosition = readFromPosition;
    }

    public int getDataOffset() {
        return dataOffset;
    }

    public void setDataOffset(int dataOffset) {
        this.dataOffset = dataOffset;
    }

    public ExtractLengthStrategyFactory.PrimitiveType getReadAs() {
        return readAs;
    }

    public void setReadAs(ExtractLengthStrategyFactory.PrimitiveType readAs) {
        this.readAs = readAs;
    }

    @Override
    public String getParamsAsString() {
        return readAs.name() + ":" + Integer.toString(readFromPosition) + ":" + Integer.toString(dataOffset);
    }

    @Override
    public void parseParamsFromString(String params) {
        if (StringUtils.isNotBlank(params)) {
            String[] splittedParams = params.split(":");
            if (splittedParams.length != 3) {
                Logging.getErrorLog().error("Can't parse params from config for " + getName() + " decoder");
            } else {
                // valueOf throws for an unknown type name, while numbers that don't parse fall
                // back to 0; params without exactly three parts are only logged and leave the
                // settings unchanged.
                readAs = ExtractLengthStrategyFactory.PrimitiveType.valueOf(splittedParams[0]);
                readFromPosition = NumberUtils.toInt(splittedParams[1], 0);
                dataOffset = NumberUtils.toInt(splittedParams[2], 0);
            }
        }
    }
}
