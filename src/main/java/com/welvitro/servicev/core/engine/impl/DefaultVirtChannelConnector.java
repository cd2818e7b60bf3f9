/*
 * A Jetty server connector with one acceptor and one selector that serves plain HTTP for a virtual
 * service and keeps a behavior controller informed of every HTTP connection it opens or closes.
 * The public constructor builds a DefaultBehaviorController from the namespace prefix and
 * constraints, uses that controller's thread pool as the connector's pool, and registers the
 * connector as a property-change listener on the constraints. Each time a connection opens or
 * closes, a constraint property changes, or the constraints object is replaced, applyConstraints
 * pushes bandwidth limits through the controller and core and maximum capacities onto the thread
 * pool. On close, the controller's connection is closed and the listener is removed before Jetty's
 * own shutdown.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.ready.virt.constraints.BehaviorController;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;
import com.welvitro.ready.util.HttpConfigurationFactory;
import com.welvitro.servicev.core.engine.VirtConnector;
import com.welvitro.servicev.core.engine.thread.VirtThreadPool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.channels.SelectableChannel;
import java.util.concurrent.Executor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.io.Connection;
import org.eclipse.jetty.io.EndPoint;
import org.eclipse.jetty.io.SelectorManager;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.Scheduler;
import org.eclipse.jetty.util.thread.ThreadPool;

/**
 * Raw (non-encrypted) jetty socket connector for virtual services.
 */
public class DefaultVirtChannelConnector extends ServerConnector implements VirtConnector, PropertyChangeListener {

    public static final int JETTY_ACCEPTORS_COUNT = 1;
    public static final int JETTY_SELECTORS_COUNT = 1;

    protected VirtConstraints constraints;
    protected BehaviorController controller;
    protected VirtThreadPool pool;
    protected final Object lock = new Object();

    protected final static Logger log = LogManager.getLogger(DefaultVirtChannelConnector.class);


    public DefaultVirtChannelConnector(Server server, String namespacePrefix, int port, VirtConstraints constraints) {

        // The controller comes from a static helper because this(...) must be the first statement;
        // its thread pool becomes the connector's pool. The constraints field stays null until the
        // next line runs.
        this(server, makeController(namespacePrefix, constraints));
        this.constraints = constraints;

        setPort( port );

        ((VirtConstraintsImpl) this.constraints).addPropertyChangeListener(this);

        // The selector manager's newConnection reads its HttpConfiguration from this factory, so
        // the factory must be in place before any connection is accepted.
        addConnectionFactory(new HttpConnectionFactory(HttpConfigurationFactory.makeConfiguration()));
    }

    protected DefaultVirtChannelConnector(Server server, BehaviorController controller) {
        this(server, controller.getThreadPool());
        this.controller = controller;
    }

    protected DefaultVirtChannelConnector(Server server, ThreadPool pool) {
        super(server, pool, null, null, JETTY_ACCEPTORS_COUNT, JETTY_SELECTORS_COUNT);
        // The pool must be a VirtThreadPool, because applyThreadPoolConstraints calls its capacity
        // setters.
        this.pool = (VirtThreadPool) pool;
    }

    protected static final BehaviorController makeController(String namespacePrefix, VirtConstraints constraints) {
        return new DefaultBehaviorController(namespacePrefix, constraints);
    }

    /**
     * Jetty calls this while building the connector, so every accepted channel goes through the
     * manager below.
     */
    protected SelectorManager newSelectorManager(Executor executor, Scheduler scheduler, int selectors)
    {
        return new DefaultVirtConnectorManager(this, executor, scheduler, selectors);
    }

    protected class DefaultVirtConnectorManager extends ServerConnector.ServerConnectorManager {

        private final VirtConnector connector;

        public DefaultVirtConnectorManager(VirtConnector virtConnector, Executor executor, Scheduler scheduler, int selectors) {
            super(executor, scheduler, selectors);
            this.connector = virtConnector;
        }

        @Override
        public void connectionClosed(Connection connection, Throwable cause) {
            super.connectionClosed(connection, cause);

            // Only DefaultVirtConnection instances are tracked by the controller. Other connection
            // types still reach the applyConstraints call.
            if (connection instanceof DefaultVirtConnection) {
                DefaultVirtConnection virtConnection = (DefaultVirtConnection) connection;
                controller.removeConnections(virtConnection);
            }

            // Constraints are re-applied after each close so the controller recomputes bandwidth
            // for the connections that remain.
            applyConstraints();
        }

        @Override
        public void connectionOpened(Connection connection, Object context) {
            super.connectionOpened(connection, context);

            if (connection instanceof DefaultVirtConnection) {
                DefaultVirtConnection virtConnection = (DefaultVirtConnection) connection;
                controller.addConnection(virtConnection);
            }

            applyConstraints();
        }

        public Connection newConnection(SelectableChannel channel, EndPoint endpoint, Object attachment) {

            // Each accepted endpoint becomes a DefaultVirtConnection that shares the HTTP
            // factory's configuration, which is what allows the controller to throttle it.
            return new DefaultVirtConnection(getConnectionFactory(HttpConnectionFactory.class).getHttpConfiguration(), DefaultVirtChannelConnector.this,  endpoint);
        }
    }

    @Override
    public void close() {
        // The controller's connection is closed first and the listener is removed next, so no
        // property change can re-apply constraints while Jetty shuts the connector down.
        controller.closeConnection();

        ((VirtConstraintsImpl) constraints).removePropertyChangeListener(this);

        try {
            super.close();
        } catch (Exception e) {
            log.error("Error closing DefaultVirtChannelConnector", e);
        }
    }

    /**
     * The listener moves from the old constraints object to the new one before the new values are
     * applied. After this, events fired by the old object no longer reach this connector.
     */
    public void setConstraints(VirtConstraints constraints) {
        ((VirtConstraintsImpl) this.constraints).removePropertyChangeListener(this);
        this.constraints = constraints;
        ((VirtConstraintsImpl) this.constraints).addPropertyChangeListener(this);
        applyConstraints();
    }

    /**
     * The bandwidth step runs only when a limit is set, and it holds the lock because selector
     * threads and property-change events may call this at the same time. Thread pool capacities
     * are applied on every call, limit or not.
     */
    protected void applyConstraints() {
        if( constraints.hasBandwidthLimitation() ) {
            log.debug("Applying new constraints on the virtual service channel connector");
            synchronized (lock) {
                applyConnectionBandwidth();
            }
        }

        applyThreadPoolConstraints();
    }

    public void applyThreadPoolConstraints() {
        pool.setCorePoolCapacity(constraints.getCorePoolCapacity());
        pool.setMaxPoolCapacity(constraints.getMaxThreadPoolCapacity());
    }

    public void applyConnectionBandwidth() {
        controller.applyConnectionBandwidth();
    }

    public VirtConstraints getConstraints() {
        return constraints;
    }

    /**
     * Any property change, whatever its name, re-applies every constraint.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        applyConstraints();
    }
}
