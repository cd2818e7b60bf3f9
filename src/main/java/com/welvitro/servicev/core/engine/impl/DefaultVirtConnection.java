/*
 * An HTTP connection that stores an output bandwidth and passes it to the VirtOutputStream it
 * created most recently, so a controller can throttle the responses on each connection separately.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.ready.virt.constraints.VirtConnection;

import java.io.OutputStream;

import org.eclipse.jetty.io.EndPoint;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.internal.HttpConnection;

public class DefaultVirtConnection extends HttpConnection implements VirtConnection {

    /**
     * Starts at -1, which VirtOutputStream treats as unlimited, as it does any value that is not
     * positive.
     */
    private volatile int outputBandwidth = -1;
    private volatile VirtOutputStream virtOutputStream;

    public DefaultVirtConnection(HttpConfiguration config, Connector connector, EndPoint endPoint){
        super(config,connector,endPoint);
    }

    public VirtOutputStream createVirtOutputStream(OutputStream out) {

        VirtOutputStream stream = new VirtOutputStream(out, outputBandwidth);
        // Only the latest stream is remembered, so later bandwidth changes reach only that stream.
        virtOutputStream = stream;
        return stream;
    }

    public int getOutputBandwidth() {
        return outputBandwidth;
    }

    @Override
    public void setBandwidth(int inputBandwidth, int outputBandwidth) {
        this.outputBandwidth = outputBandwidth;
        VirtOutputStream stream = virtOutputStream;
        if (stream != null)
            stream.setBandwidth(outputBandwidth);
    }
}
