package com.welvitro.servicev.discovery;

import com.google.common.base.Joiner;
import com.welvitro.servicev.SvpConfiguration;

import io.dropwizard.jetty.HttpConnectorFactory;
import io.dropwizard.core.server.DefaultServerFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Listens on a UDP socket for discovery requests and answers with the connection info.
 *
 */
public class DiscoveryListenerThread extends Thread {
	static final Logger log = LoggerFactory.getLogger(DiscoveryListenerThread.class);
	/**
	 * Replies always advertise the loopback address, not the interface the request arrived on.
	 */
	private static final String IP = "127.0.0.1";

	private final String id;
	private final @Nullable String nullableLabel;
	
	private DatagramSocket socket;
	
	private final SvpConfiguration configuration;
	
	/**
	 * @param threadName - name of thread
	 * @param id - unique id for this instance
	 * @param socket udp socket
	 * @param configuration - server configuration used to find the running port
	 */
	public DiscoveryListenerThread(String threadName, String id, DatagramSocket socket, SvpConfiguration configuration) {
		super(threadName);
		
		this.id = id;
		this.socket = socket;
		this.configuration = configuration;
		
		// The host name is resolved once, here. If the lookup fails the label is null and run()
		// returns without ever listening.
		nullableLabel = resolveLabel();
		// Daemon, so this thread never keeps the JVM alive on shutdown.
		setDaemon(true);
	}

    protected String resolveLabel() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            log.warn("Unable to get localhost name", ex );
            return null;
        }
    }
	
	@Override
	public void run() {
		if(nullableLabel != null) {
			// Runs until DiscoveryListener.stop closes the socket; receive blocks between
			// requests. A new 256-byte buffer per iteration means longer datagrams are cut to 256
			// bytes.
			while(!socket.isClosed()) {
				byte[] buf = new byte[256];
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				
				try {
					respondToMothership(nullableLabel, packet);
				} catch (IOException e) {
					// A failure on one packet is logged and the loop keeps listening.
					log.warn("DiscoveryListener trouble", e);
				}
			}
		} else {
			log.info("Cannot start DiscoveryListenerThread because label could not be created!");
		}
	}
		
	private void respondToMothership(@Nonnull String label, DatagramPacket packet) throws IOException {
		//pass on the packet to see if we got something we want.
		socket.receive(packet);
		// Only the received length is decoded, using the platform default charset.
		String rawMessage = new String(packet.getData(), 0, packet.getLength());
		
		log.trace("Received data: {}", rawMessage);        

		// Exact match: trailing whitespace or a newline in the request gets no reply.
		if( "SVP_DISCOVERY".equals(rawMessage) ) {
			
			byte[] svpMessage = createMessage(label);
			// The reply goes back to the sender's own address and port, not to a broadcast.
			DatagramPacket packetOut = new DatagramPacket(svpMessage, svpMessage.length, packet.getAddress(), packet.getPort());
			
			log.trace("Sending out packet: {}", packetOut);
			socket.send(packetOut);
		}
	}
	
	protected byte[] createMessage(@Nonnull String label) {
		String svp_url = "http://"+IP+":"+getRunningPort();
		
		List<String> list = Arrays.asList(
				"SERVICEV",
				svp_url,
				label,
				id
				);
		String payloadString = Joiner.on(" ").join(list);
		
		return payloadString.getBytes();
	}
	
	protected int getRunningPort() {
		//the port used is the first one in the list of application connectors!
		DefaultServerFactory server = (DefaultServerFactory)configuration.getServerFactory();
		// Requires a DefaultServerFactory whose first application connector is an
		// HttpConnectorFactory; otherwise the cast throws.
		return ((HttpConnectorFactory)server.getApplicationConnectors().get(0)).getPort();
	}
	
}
