package com.welvitro.servicev.discovery;

import com.welvitro.servicev.SvpConfiguration;

import java.net.DatagramSocket;
import java.util.UUID;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the Mothership client that is a part of ServiceVirtServer
 * it will listen for a broadcast from Mothership and respond with the connection
 * info for ServiceVirtServer.
 *
 */
public final class DiscoveryListener {
    private static final Logger log = LoggerFactory.getLogger(DiscoveryListener.class);

    @Nullable
    private DatagramSocket nullableSocket;

    SvpConfiguration configuration;

    public DiscoveryListener(SvpConfiguration configuration)
    {
        this.configuration = configuration;
    }

    /** open a udp socket, listens for the request from mothership and responds */
    public void start() {

        try {
            // Fixed UDP port 13572; discovery broadcasts must target it. If the bind fails, for
            // example because another listener on the host holds the port, discovery is simply off
            // and only a debug line is logged.
            nullableSocket = new DatagramSocket(13572);
            // A fresh random UUID per start identifies this server instance in every reply.
            DiscoveryListenerThread thread = new DiscoveryListenerThread("DiscoveryListener", UUID.randomUUID().toString(), nullableSocket, configuration);
            thread.start();

        } catch (Exception ex){
            log.debug("Failed starting AutoDiscovery, AutoDiscovery of this server will not work! {}", ex);
        }

    }

    /**
     * Closing the socket ends the listener thread's loop. Does nothing if start never opened a
     * socket.
     */
    public void stop() {
        if(nullableSocket != null) {
            nullableSocket.close();
        }
    }

}
