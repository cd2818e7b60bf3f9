/*
 * Answers UDP discovery probes. A daemon thread blocks on the socket it is given, and for each
 * datagram whose payload is exactly SVP_DISCOVERY it replies to the sender. The reply is a
 * space-separated line giving the scheme, the loopback address, the first application connector's
 * port, the local host name and the instance id. The host name is looked up once in the
 * constructor, and if it cannot be found, run exits at once. The loop runs until the socket's
 * owner closes it.
 */
package com.welvitro.virtserver.discovery;

import com.google.common.base.Joiner;
import com.welvitro.virtserver.config.VirtServerConfiguration;

import io.dropwizard.core.server.DefaultServerFactory;
import io.dropwizard.jetty.ConnectorFactory;
import io.dropwizard.jetty.HttpConnectorFactory;
import io.dropwizard.jetty.HttpsConnectorFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryListenerThread extends Thread {

    static final Logger log = LoggerFactory.getLogger(DiscoveryListenerThread.class);
    private static final String IP = "127.0.0.1";

    private final String id;

    private final DatagramSocket socket;
    private final VirtServerConfiguration configuration;

    public DiscoveryListenerThread(String name, String id, DatagramSocket socket, VirtServerConfiguration configuration) {
        super(name);
        this.id = id;
        this.socket = socket;
        this.configuration = configuration;
        // The label is fixed here once, so later host name changes are not picked up.
        @Nullable String nullableLabel = resolveLabel();

        this.nullableLabel = nullableLabel;
        setDaemon(true);

    }

    @Nullable
    private final String nullableLabel;

    @Nullable
    protected String resolveLabel() {
        @Nullable String label = null;
        try {
            label = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            DiscoveryListenerThread.log.warn("Unable to get localhost name", e);
        }
        return label;
    }

    @Override
    public void run() {
        if (nullableLabel == null) {
            log.info("Cannot start DiscoveryListenerThread because label could not be created!");
            return;
        } else {
            // Closing the socket makes the blocked receive throw, which is logged as a warning,
            // and this check then ends the loop.
            while (!socket.isClosed()) {
                // A new packet is made on each pass because receive shrinks a packet's length to
                // the last datagram, and payloads longer than 256 bytes are cut off.
                byte[] buffer = new byte[256];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                try {
                    respondToMothership(nullableLabel, packet);
                } catch (IOException e) {
                    DiscoveryListenerThread.log.warn("DiscoveryListener trouble", e);
                }
            }
        }
    }

    private void respondToMothership(@Nonnull String label, DatagramPacket packet) throws IOException {
        socket.receive(packet);
        String received = new String(packet.getData(), 0, packet.getLength());

        log.trace("Received data: {}", received);

        // Only an exact match gets a reply, and all other datagrams are ignored.
        if ("SVP_DISCOVERY".equals(received)) {
            byte[] buffer = createMessage(label);

            // The reply goes back to the source address and port of the probe.
            packet = new DatagramPacket(buffer, buffer.length, packet.getAddress(), packet.getPort());
            log.trace("Sending out packet: {}", packet);
            socket.send(packet);
        }
    }

    protected byte[] createMessage(@Nonnull String label) {
        ConnectorFactory connectorFactory = getFirstConnectorFactory();
        String host = getScheme(connectorFactory) + IP + ":" + getRunningPort(connectorFactory);
        return Joiner.on(" ").join(Arrays.asList("SERVICEV", host, label, id)).getBytes();
    }

    protected int getRunningPort(ConnectorFactory connectorFactory) {
        int port;
        if (connectorFactory instanceof HttpsConnectorFactory) {
            port = ((HttpsConnectorFactory) connectorFactory).getPort();
        } else {
            port = ((HttpConnectorFactory) connectorFactory).getPort();
        }
        return port;
    }

    protected ConnectorFactory getFirstConnectorFactory() {
        // This requires a DefaultServerFactory with at least one application connector, and only
        // the first connector is reported.
        DefaultServerFactory serverFactory = (DefaultServerFactory)configuration.getServerFactory();
        return serverFactory.getApplicationConnectors().get(0);
    }

    protected String getScheme(ConnectorFactory connectorFactory) {
        return connectorFactory instanceof HttpsConnectorFactory ? "https://" : "http://";
    }

}
