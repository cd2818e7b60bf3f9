/*
 * Splits incoming TCP bytes into messages at each occurrence of a configured delimiter byte
 * sequence, and appends that delimiter when encoding outgoing messages. doDecode copies the buffer
 * into an array, searches it with the nested Knuth-Morris-Pratt matcher and writes each slice
 * before a delimiter to the decoder output, so bytes after the last delimiter stay in the buffer.
 * The decoder, the encoder and the hex and binary accessors all share one pattern field, so
 * setting it through any of them changes all of them. With no pattern set, segments go through
 * forwardSegment.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders;

import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.engine.impl.tcp.handlers.TcpUtils;
import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class ByteSequenceStrategy extends TcpVirtDecoder implements TcpDataHolder {

    /**
     * The delimiter bytes; null or empty turns splitting off.
     */
    private byte[] pattern;

    public ByteSequenceStrategy(TcpVirtMockService tcpVirtMockService) {
        super("Char/Byte sequence", tcpVirtMockService);
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        if (ArrayUtils.isEmpty(pattern)) {
            return forwardSegment(in, out);
        }
        int oldPosition = in.position();
        byte[] data = TcpUtils.getArrayFromBuffer(in);
        // The position is restored after the copy so the reads below start at the first unread
        // byte.
        in.position(oldPosition);
        int index = KMPMatch.indexOf(data, pattern, 0);
        // Returning false with the position unchanged keeps every byte buffered until more data
        // arrives.
        if (index == -1) {
            // The whole message may still be incomplete -> need feed more input data
            return false;
        }
        int offset = 0; // where message currently read from
        while (index != -1) {
            // Example: data "ab|cd|e" with pattern "|" finds index 2, emits "ab" and moves offset
            // to 3; index 5 then emits "cd" and moves offset to 6, and "e" stays unread.
            int messageLength = index - offset;
            byte[] message = new byte[messageLength];
            in.get(message, 0, messageLength); // read the message without the delimiter
            offset = index + pattern.length;
            in.position(offset);
            out.write(IoBuffer.wrap(message));
            // Searching resumes right after the delimiter, so overlapping matches are not counted.
            index = KMPMatch.indexOf(data, pattern, index + pattern.length);
        }
        return true;
    }

    @Override
    public byte[] encodeMessage(byte[] message) {
        return ArrayUtils.addAll(message, pattern);
    }

    @Override
    public String getParamsAsString() {
        if (ArrayUtils.isNotEmpty(pattern)) {
            return Hex.encodeHexString(pattern);
        }
        return "";
    }

    @Override
    public void parseParamsFromString(String params) {
        try {
            if (StringUtils.isNotEmpty(params)) {
                // A hex string such as "7c" becomes the single byte 0x7C; empty or malformed
                // params are ignored, and a malformed one is logged, leaving the previous pattern
                // in place.
                pattern = Hex.decodeHex(params.toCharArray());
            }
        } catch (DecoderException e) {
            Logging.logError(e);
        }
    }

    static private class KMPMatch {

        /**
         * Finds the first occurrence of the pattern in the data, starting at the given position.
         */
        static private int indexOf(byte[] data, byte[] pattern, int searchStartPosition) {
            if (ArrayUtils.isEmpty(pattern)) {
                return -1;
            }
            // The failure table depends only on the pattern and is rebuilt on each call.
            int[] failure = computeFailure(pattern);
            int j = 0;
            if (data.length == 0) {
                return -1;
            }

            // j counts the pattern bytes matched so far; on a mismatch the failure table shortens
            // j to the longest prefix that is also a suffix of the match, so i never moves back.
            for (int i = searchStartPosition; i < data.length; i++) {
                while (j > 0 && pattern[j] != data[i]) {
                    j = failure[j - 1];
                }
                if (pattern[j] == data[i]) {
                    j++;
                }
                if (j == pattern.length) {
                    // i is the last matched byte, so pattern "ab" ending at i=3 starts at 2.
                    return i - pattern.length + 1;
                }
            }
            return -1;
        }

        /**
         * Computes the failure function using a boot-strapping process,
         * where the pattern is matched against itself.
         */
        static private int[] computeFailure(byte[] pattern) {
            int[] failure = new int[pattern.length];

            int j = 0;
            for (int i = 1; i < pattern.length; i++) {
                while (j > 0 && pattern[j] != pattern[i]) {
                    j = failure[j - 1];
                }
                if (pattern[j] == pattern[i]) {
                    j++;
                }
                // failure[i] is the length of the longest proper prefix of pattern[0..i] that is
                // also its suffix; for "abab" the table is 0,0,1,2.
                failure[i] = j;
            }

            return failure;
        }
    }

    @Override
    public byte[] getBinaryData() {
        return pattern;
    }

    @Override
    public void setBinaryData(byte[] binaryData) {
        this.pattern = binaryData;
    }
}
