/*
 * Starts and stops the server's auto-discovery. start binds a UDP socket on the fixed port 13572
 * and hands it to a daemon DiscoveryListenerThread with a fresh random id. stop closes that
 * socket, which ends the thread's receive loop. If binding fails, the error is logged only at
 * debug level and the socket stays unset, so stop does nothing.
 */
package com.welvitro.virtserver.discovery;

import com.welvitro.virtserver.config.VirtServerConfiguration;

import java.net.DatagramSocket;
import java.util.UUID;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DiscoveryListener {

    private static final Logger log = LoggerFactory.getLogger(DiscoveryListener.class);

    @Nullable
    private DatagramSocket nullableSocket;

    VirtServerConfiguration configuration;

    public DiscoveryListener(VirtServerConfiguration configuration) {
        this.configuration = configuration;
    }

    public void start() {
        try {
            nullableSocket = new DatagramSocket(13572);
            Thread listenerThread =
                new DiscoveryListenerThread("DiscoveryListener", UUID.randomUUID().toString(), nullableSocket, configuration);
            listenerThread.start();
        } catch (Exception e) {
            log.debug("Failed starting AutoDiscovery, AutoDiscovery of this server will not work!", e);
        }
    }

    public void stop() {
        if (nullableSocket != null) {
            nullableSocket.close();
        }
    }
}
