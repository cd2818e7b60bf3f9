/*
 * An SSL connection that forwards bandwidth settings to the decrypted HTTP connection behind it,
 * because throttling is applied to that connection's output stream rather than to encrypted bytes.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.ready.virt.constraints.VirtConnection;

import java.util.concurrent.Executor;

import javax.net.ssl.SSLEngine;

import org.eclipse.jetty.io.ByteBufferPool;
import org.eclipse.jetty.io.EndPoint;
import org.eclipse.jetty.io.ssl.SslConnection;

public class SslVirtConnection extends SslConnection implements VirtConnection {

    /**
     * This stays null until setDecryptedEndpointConnection is called, and until then setBandwidth
     * has no effect.
     */
    private DefaultVirtConnection connection;

    public SslVirtConnection(ByteBufferPool byteBufferPool, Executor executor, EndPoint endPoint, SSLEngine sslEngine) {
        super(byteBufferPool, executor, endPoint, sslEngine);
    }

    public void setDecryptedEndpointConnection(DefaultVirtConnection connection) {
        this.connection = connection;
    }

    @Override
    public void setBandwidth(int inputBandwidth, int outputBandwidth) {
        if(connection != null)
            connection.setBandwidth(inputBandwidth, outputBandwidth);
    }
}
