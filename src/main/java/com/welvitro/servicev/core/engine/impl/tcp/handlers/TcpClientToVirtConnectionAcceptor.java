/*
 * Accepts client TCP connections for a virtual service through a MINA NIO acceptor and passes each
 * decoded request, as a byte array, to the virtual service. The constructor builds the filter
 * chain and handler, doRun binds the port and shutdown tears down both the acceptor and any
 * forwarding manager. When route mode is on, a TcpVirtToServerConnectionManager is created that
 * forwards requests to the target socket. Replies from the target come back through
 * sendResponseToClient, which finds the client session by its MINA id. When an accepted-address
 * set is configured, clients outside it get an error text and are closed as soon as their session
 * opens.
 */
package com.welvitro.servicev.core.engine.impl.tcp.handlers;

import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.engine.impl.tcp.TcpVirtualService;
import com.welvitro.servicev.core.model.SvpException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationEncoder;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class TcpClientToVirtConnectionAcceptor {
    private static final Logger LOG = Logger.getLogger(TcpClientToVirtConnectionAcceptor.class);
    /**
     * Error text written to a rejected client before its session is closed.
     */
    private static final byte[] ERROR_MESSAGE = "Remote access not allowed".getBytes();

    private IoAcceptor acceptor = new NioSocketAcceptor();
    private final TcpVirtualService virt;
    private TcpVirtToServerConnectionManager virtToServerConnectionManager;

    public TcpClientToVirtConnectionAcceptor(TcpVirtualService virt, Optional<Set<String>> acceptedAddresses) {
        this.virt = virt;
        if (virt.isRouteModeEnabled()) {
            // Built only in route mode. Otherwise the field stays null, and that null is what the
            // handler and handleTcpRequest receive.
            virtToServerConnectionManager = new TcpVirtToServerConnectionManager(this, virt.getTargetSocket(), virt);
        }
        if (virt.isUseSSL()) {
            SslFilter sslFilter = new SslFilter(TcpUtils.getSSLContext());
            // addFirst puts TLS at the head of the chain, ahead of the codec added below, so the
            // codec only sees decrypted bytes.
            acceptor.getFilterChain().addFirst("sslFilter", sslFilter);
        }
        // The manager field is already set here, so the handler shares the same instance that
        // shutdown later disposes.
        acceptor.setHandler(new TcpVirtMessageHandler(virtToServerConnectionManager, acceptedAddresses));
        acceptor.getFilterChain()
                .addLast("encoder", new ProtocolCodecFilter(new ObjectSerializationEncoder(),
                        virt.getRequestDelimiterStrategy()));
    }

    public void doRun() throws IOException {
        // Binds every local interface on the service's port. Because getPort reads the bound
        // address, it only has meaning after this call.
        acceptor.bind(new InetSocketAddress(virt.getPort()));
        LOG.debug("Handler started on port: " + virt.getPort());
    }

    public int getPort() {
        return ((InetSocketAddress) acceptor.getLocalAddress()).getPort();
    }

    public void shutdown() {
        acceptor.unbind();
        acceptor.dispose();
        if (virtToServerConnectionManager != null) {
            virtToServerConnectionManager.shutdown();
        }
    }

    public void sendResponseToClient(Long sessionId, IoBuffer response) {
        // Sessions drop out of the managed map once closed, so a reply that arrives after the
        // client has gone is discarded without error.
        if (acceptor.getManagedSessions().containsKey(sessionId)) {
            acceptor.getManagedSessions().get(sessionId).write(response);
        }
    }


    private class TcpVirtMessageHandler extends IoHandlerAdapter {
        TcpVirtToServerConnectionManager virtToServerConnectionManager;
        private final Optional<Set<String>> acceptedAddresses;

        TcpVirtMessageHandler(@Nullable TcpVirtToServerConnectionManager virtToServerConnectionManager,
                              Optional<Set<String>> acceptedAddresses) {
            this.virtToServerConnectionManager = virtToServerConnectionManager;
            this.acceptedAddresses = acceptedAddresses;
        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            if (message instanceof IoBuffer) {
                IoBuffer ioBuffer = (IoBuffer) message;
                // Copies the bytes still unread in this decoded message, so one call to
                // handleTcpRequest is made per decoded request.
                byte[] requestData = new byte[ioBuffer.remaining()];
                ioBuffer.get(requestData);

                virt.handleTcpRequest(requestData, session, virtToServerConnectionManager);
            } else {
                // Messages of any other type are logged and dropped, and the client gets no reply.
                Logging.logError(
                        new SvpException("Unknown message type" + message.getClass().getSimpleName()));
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            Logging.logError(cause);
        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            if (virtToServerConnectionManager != null) {
                // Disposes the outbound connector tied to this client, so its connection to the
                // target does not outlive the client.
                virtToServerConnectionManager.removeConnectorForSession(session.getId());
            }
        }

        @Override
        public void sessionOpened(IoSession session) throws Exception {
            // Runs before any message from this client is handled. The error text is queued and
            // the session is closed once the queued write has been flushed.
            if (shouldRejectRequest(session)) {
                session.close(false);
            }
        }

        // Rejects clients whose address is not in the accepted set, if one is configured
        private boolean shouldRejectRequest(IoSession session) {
            InetSocketAddress remoteAddress = (InetSocketAddress) session.getRemoteAddress();
            String addressString = remoteAddress.getAddress().getHostAddress();

            // An empty Optional accepts everyone, while a present but empty set rejects every
            // client.
            if (acceptedAddresses.isPresent()) {
                if (!acceptedAddresses.get().contains(addressString)) {
                    LOG.info("Preventing remote access from " + addressString);
                    session.write(IoBuffer.wrap(ERROR_MESSAGE));
                    return true;
                }
            }

            return false;
        }
    }
}
