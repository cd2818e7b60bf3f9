/*
 * Groovy delimiter: splits the received bytes into messages.
 *   buff - org.apache.mina.core.buffer.IoBuffer holding the bytes received so far
 *   out  - org.apache.mina.filter.codec.ProtocolDecoderOutput, takes each whole message
 *   log  - logger
 * Return true when a message was written to out (the rest of buff is read again),
 * false to wait for more bytes (the unread bytes stay in buff).
 * This sample ends a message after each line feed (0x0A).
 */
int start = buff.position()
while (buff.hasRemaining()) {
    if (buff.get() == (byte) 0x0A) {
        byte[] message = new byte[buff.position() - start]
        buff.position(start)
        buff.get(message)
        out.write(org.apache.mina.core.buffer.IoBuffer.wrap(message))
        return true
    }
}
buff.position(start)
return false
