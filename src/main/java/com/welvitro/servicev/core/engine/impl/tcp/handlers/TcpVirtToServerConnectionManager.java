/*
 * Forwards client requests to the target "host:port" socket and relays each reply back to the
 * client that sent the request. One MINA NIO connector is kept per client session id in a
 * concurrent map. Each connector connects lazily on its first send and reconnects if its session
 * has dropped. Replies go through the virtual service's response handling, then to
 * TcpClientToVirtConnectionAcceptor.sendResponseToClient. The acceptor's handler calls
 * removeConnectorForSession when a client closes, and shutdown disposes all connectors.
 */
package com.welvitro.servicev.core.engine.impl.tcp.handlers;

import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.engine.impl.tcp.TcpVirtualService;
import com.welvitro.servicev.core.model.SvpException;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationEncoder;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class TcpVirtToServerConnectionManager {
    private final TcpVirtualService tcpVirtualService;
    private TcpClientToVirtConnectionAcceptor virtConnectionAcceptor;
    private String targetSocket;
    /**
     * Keyed by the client's MINA session id. It is a concurrent map because I/O threads for
     * different clients can reach it at the same time.
     */
    private Map<Long, TcpConnector> connectorForSession = new ConcurrentHashMap<>();

    public TcpVirtToServerConnectionManager(TcpClientToVirtConnectionAcceptor virtConnectionAcceptor,
            String targetSocket, TcpVirtualService virt) {
        this.tcpVirtualService = virt;
        this.targetSocket = targetSocket;
        this.virtConnectionAcceptor = virtConnectionAcceptor;
    }

    public void sendRequestToRemoteSocket(Long sessionId, byte[] request) throws Exception {
        // The first request from a client creates its connector, and later requests reuse it, so
        // each client keeps its own upstream connection.
        if (connectorForSession.containsKey(sessionId)) {
            TcpConnector connector = connectorForSession.get(sessionId);
            connector.sendRequest(request);
        } else {
            TcpConnector connector = new TcpConnector(sessionId);
            connectorForSession.put(sessionId, connector);
            connector.sendRequest(request);
        }
    }

    public void removeConnectorForSession(Long sessionId) {
        if (connectorForSession.containsKey(sessionId)) {
            TcpConnector connector = connectorForSession.get(sessionId);
            // The connector is disposed before its entry is removed.
            connector.shutdown();
            connectorForSession.remove(sessionId);
        }
    }

    public void shutdown() {
        // Disposes every connector but leaves the map entries in place.
        connectorForSession.values().forEach(connector -> connector.shutdown());
    }

    private class TcpConnector {

        /**
         * The most recent request sent on this connector. Each reply from the target is paired
         * with this value.
         */
        private byte[] lastRequestData;
        private final NioSocketConnector connector = new NioSocketConnector();
        private IoSession session;
        private Long sessionId;

        TcpConnector(Long sessionId) {
            this.sessionId = sessionId;
            connector.setHandler(new TcpRemoteConnectionHandler());
            connector.getFilterChain()
                    .addLast("encoder", new ProtocolCodecFilter(new ObjectSerializationEncoder(),
                            tcpVirtualService.getResponseDelimiterStrategy()));
            if (tcpVirtualService.isUseSSL()) {
                // When the service uses SSL, the outbound leg uses TLS too, built from the same
                // settings.
                SslFilter sslFilter = new SslFilter(TcpUtils.getSSLContext());
                connector.getFilterChain().addFirst("sslFilter", sslFilter);
            }
        }

        private void connect() throws Exception {
            // Connects when there has never been a session or the previous one is no longer
            // connected.
            if (session == null || !session.isConnected()) {
                // Expects exactly "host:port", for example "localhost:8080" giving ["localhost",
                // "8080"]. Anything that splits into a different number of parts is rejected.
                String[] socket = targetSocket.split(":");
                if (socket.length != 2) {
                    throw new SvpException("Invalid target socket: " + targetSocket);
                }
                ConnectFuture future =
                        connector.connect(new InetSocketAddress(socket[0], Integer.valueOf(socket[1])));
                // Blocks the calling I/O thread until the connect attempt finishes, whether it
                // succeeds or fails.
                future.awaitUninterruptibly();
                try {
                    // getSession rethrows the connect failure, which is wrapped here with the
                    // target address.
                    session = future.getSession();
                } catch (Exception e) {
                    throw new SvpException("Remote socket " + targetSocket + " is unavailable");
                }


            }
        }

        void sendRequest(byte[] request) throws Exception {
            connect();
            // Stored before the write so that a reply arriving for this request can be matched to
            // it.
            this.lastRequestData = request;
            session.write(
                    IoBuffer.wrap(tcpVirtualService.encodeRequest(request)));
        }

        void shutdown() {
            connector.dispose();
        }

        private class TcpRemoteConnectionHandler extends IoHandlerAdapter {

            @Override
            public void messageReceived(IoSession session, Object message) {
                if (message instanceof IoBuffer) {
                    IoBuffer ioBuffer = (IoBuffer) message;
                    byte[] response = new byte[ioBuffer.remaining()];
                    ioBuffer.get(response);
                    // The service sees the raw reply, while the client receives the reply after it
                    // has passed through encodeResponse.
                    tcpVirtualService.handleTcpResponse(lastRequestData, response);
                    virtConnectionAcceptor.sendResponseToClient(sessionId,
                            IoBuffer.wrap(tcpVirtualService.encodeResponse(response)));
                } else {
                    Logging.logError(
                            new SvpException("Unknown message type" + message.getClass().getSimpleName()));
                }
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
                Logging.logError(cause);
            }
        }
    }
}
