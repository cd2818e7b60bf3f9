package com.welvitro.servicev.core.model.impl.tcp;

/**
 * Anything of a TCP virt that carries raw bytes (a request, a response, an operation's request
 * template, a byte-sequence delimiter), so the hex editor can show and change them.
 */
public interface TcpDataHolder {

    byte[] getBinaryData();

    void setBinaryData(byte[] binaryData);
}
