/*
 * Extends the plain connector to serve HTTPS for a virtual service. Each accepted endpoint is
 * wrapped in an SslVirtConnection, and its decrypted end point carries a DefaultVirtConnection
 * made by HttpVirtConnectionFactory. The SSL wrapper forwards bandwidth changes to that inner
 * connection. The selector manager registers any VirtConnection with the controller, so the
 * controller tracks the SSL wrappers and reaches the HTTP connections through them. The
 * constructor chains to the protected parent constructor, which skips the parent's listener
 * registration and plain HTTP factory, so it performs its own.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.ready.virt.constraints.VirtConnection;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;
import com.welvitro.ready.util.HttpConfigurationFactory;
import com.welvitro.servicev.core.engine.VirtConnector;

import java.beans.PropertyChangeListener;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SelectableChannel;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLEngine;

import org.eclipse.jetty.io.ArrayByteBufferPool;
import org.eclipse.jetty.io.Connection;
import org.eclipse.jetty.io.EndPoint;
import org.eclipse.jetty.io.SelectorManager;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.thread.Scheduler;

public class VirtSslSocketConnector extends DefaultVirtChannelConnector implements VirtConnector, PropertyChangeListener {

    public VirtSslSocketConnector(Server server, String namespacePrefix, int port, VirtConstraints constraints) {

        // The thread pool is taken from the controller built here. The next lines then install a
        // second DefaultBehaviorController, which handles connection tracking and bandwidth, while
        // the pool stays the one taken from the first controller.
        super(server, DefaultVirtChannelConnector.makeController(namespacePrefix, constraints));
        this.constraints = constraints;
        this.controller = new DefaultBehaviorController(namespacePrefix, this.constraints);

        setPort(port);

        ((VirtConstraintsImpl) this.constraints).addPropertyChangeListener(this);

        // Both factories are needed. The manager looks up the SSL factory by class, and the SSL
        // factory looks up the HTTP factory by HttpConnectionFactory.class, which matches this
        // subclass.
        addConnectionFactory(new HttpVirtConnectionFactory(HttpConfigurationFactory.makeConfiguration()));
        addConnectionFactory(new SslVirtConnectionFactory());
    }

    protected SelectorManager newSelectorManager(Executor executor, Scheduler scheduler, int selectors) {
        return new SslVirtConnectorManager(this, executor, scheduler, selectors);
    }

    protected class SslVirtConnectorManager extends ServerConnector.ServerConnectorManager {

        private final VirtConnector connector;

        public SslVirtConnectorManager(VirtConnector virtConnector, Executor executor, Scheduler scheduler, int selectors) {
            super(executor, scheduler, selectors);
            this.connector = virtConnector;
        }

        @Override
        public void connectionClosed(Connection connection, Throwable cause) {
            super.connectionClosed(connection, cause);

            // The check tests the VirtConnection interface rather than DefaultVirtConnection,
            // because the connections opened here are SslVirtConnection wrappers.
            if (connection instanceof VirtConnection) {
                VirtConnection virtConnection = (VirtConnection) connection;
                controller.removeConnections(virtConnection);
            }
            applyConstraints();
        }

        @Override
        public void connectionOpened(Connection connection, Object context) {
            super.connectionOpened(connection, context);

            if (connection instanceof VirtConnection) {
                VirtConnection virtConnection = (VirtConnection) connection;
                controller.addConnection(virtConnection);
            }

            applyConstraints();
        }

        public Connection newConnection(SelectableChannel channel, EndPoint endpoint, Object attachment) {
            // Channel creation is handed to the SSL factory, which builds both the encrypted and
            // the decrypted connection.
            return ((SslConnectionFactory) connector.getConnectionFactory(SslConnectionFactory.class))
                    .newConnection(connector, endpoint);
        }
    }

    protected class SslVirtConnectionFactory extends SslConnectionFactory {

        @Override
        public Connection newConnection(Connector connector, EndPoint endPoint) {
            SSLEngine engine;
            SocketAddress remoteSocketAddress = endPoint.getRemoteSocketAddress();
            // When the peer is an IP socket, its address is passed to the SSL engine as a peer
            // hint. Otherwise a plain engine is created.
            if (remoteSocketAddress instanceof InetSocketAddress) {
                InetSocketAddress inetSocketAddress = (InetSocketAddress) remoteSocketAddress;
                engine = getSslContextFactory().newSSLEngine(inetSocketAddress);
            } else {
                engine = getSslContextFactory().newSSLEngine();
            }

            // The engine acts as the server side of the handshake.
            engine.setUseClientMode(false);

            SslVirtConnection sslConnection = new SslVirtConnection(
                    new ArrayByteBufferPool(),
                    connector.getExecutor(),
                    endPoint, engine);

            sslConnection.setRenegotiationAllowed(getSslContextFactory().isRenegotiationAllowed());
            sslConnection.setRenegotiationLimit(getSslContextFactory().getRenegotiationLimit());
            // Applies the factory's common connection settings to the new SSL connection.
            configure(sslConnection, connector, endPoint);

            ConnectionFactory httpConnectionFactory =
                    (ConnectionFactory) connector.getConnectionFactory(HttpConnectionFactory.class);
            EndPoint decryptedEndPoint = sslConnection.getSslEndPoint();
            // The HTTP connection is built on the decrypted end point, so it reads and writes
            // plaintext. Attaching it in the next line routes decrypted data to it.
            Connection httpConn = httpConnectionFactory.newConnection(connector, decryptedEndPoint);
            decryptedEndPoint.setConnection(httpConn);

            // Only a DefaultVirtConnection can take bandwidth settings, so the link is made only
            // for that type. Any other HTTP connection leaves setBandwidth on the wrapper doing
            // nothing.
            if (httpConn instanceof DefaultVirtConnection) {
                sslConnection.setDecryptedEndpointConnection ((DefaultVirtConnection) httpConn);
            }
            return sslConnection;
        }
    }

    protected class HttpVirtConnectionFactory extends HttpConnectionFactory {

        HttpVirtConnectionFactory(HttpConfiguration httpConfiguration) {
            super(httpConfiguration);
        }

        @Override
        public Connection newConnection(Connector connector, EndPoint endPoint) {
            // Returns a DefaultVirtConnection so that SSL traffic can be throttled in the same way
            // as plain traffic.
            return new DefaultVirtConnection(getHttpConfiguration(), connector, endPoint);
        }
    }

}
