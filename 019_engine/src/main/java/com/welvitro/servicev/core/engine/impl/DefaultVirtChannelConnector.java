/*
 * Ties a Jetty server connector to virtualization constraints: a DefaultBehaviorController
 * supplies its thread pool at construction, and a custom selector manager reports each opened or
 * closed DefaultVirtConnection to that controller. Each connection open or close, constraints swap
 * or constraint property change runs applyConstraints again, which under a shared lock
 * redistributes bandwidth and pushes the core and max capacities into the pool. Closing waits for
 * connections to go idle and detaches the property listener before the normal connector shutdown
 * runs.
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

public class DefaultVirtChannelConnector extends ServerConnector implements VirtConnector, PropertyChangeListener {
    /**
     * One acceptor thread and one selector per connector.
     */
    public static final int JETTY_ACCEPTORS_COUNT = 1;
    public static final int JETTY_SELECTORS_COUNT = 1;
    /**
     * Serializes applyConstraints, which runs from selector callbacks, property change events and
     * setConstraints.
     */
    protected final Object lock = new Object();
    protected final static Logger log = LogManager.getLogger(DefaultVirtChannelConnector.class);

    protected VirtConstraints constraints;
    protected BehaviorController controller;

    protected VirtThreadPool pool;

    protected DefaultVirtChannelConnector(Server server, BehaviorController controller) {
        // The pool is sized once here from the controller's congestion-scaled values; the
        // controller field is only assigned after the superclass constructor has run.
        this(server, controller.getThreadPool());
        this.controller = controller;
    }

    protected DefaultVirtChannelConnector(Server server, ThreadPool pool) {
        super(server, pool, null, null, JETTY_ACCEPTORS_COUNT, JETTY_SELECTORS_COUNT);
        // Any pool passed in must be a VirtThreadPool, or this cast throws ClassCastException.
        this.pool = (VirtThreadPool) pool;
    }


    public DefaultVirtChannelConnector(Server server, String name, int port, VirtConstraints constraints) {
        this(server, makeController(name, constraints));
        this.constraints = constraints;
        setPort(port);
        ((VirtConstraintsImpl) this.constraints).addPropertyChangeListener(this);

         //attach the factory
        addConnectionFactory(new HttpConnectionFactory(HttpConfigurationFactory.makeConfiguration()));
    }

    protected static final BehaviorController makeController(String name, VirtConstraints constraints) {
        return new DefaultBehaviorController(name, constraints);
    }

    @Override
    protected SelectorManager newSelectorManager(Executor executor, Scheduler scheduler, int selectors) {
        return new DefaultVirtConnectorManager(this, executor, scheduler, selectors);
    }

    protected class DefaultVirtConnectorManager extends ServerConnectorManager {
        private final VirtConnector connector;

        public DefaultVirtConnectorManager(VirtConnector listner, Executor executor, Scheduler scheduler, int selectors) {
            super(DefaultVirtChannelConnector.this, executor, scheduler, selectors);
            this.connector = listner;
        }

        @Override
        public void connectionClosed(Connection connection, Throwable cause) {
            super.connectionClosed(connection, cause);

            if (connection instanceof DefaultVirtConnection) {
                DefaultVirtConnection thisConnection = (DefaultVirtConnection) connection;
                controller.removeConnections(thisConnection);
            }

            // Recomputes bandwidth shares over the connections that remain and resets the pool
            // capacities.
            applyConstraints();
        }

        @Override
        public void connectionOpened(Connection connection, Object attachment) {
            super.connectionOpened(connection, attachment);

            if (connection instanceof DefaultVirtConnection) {
                DefaultVirtConnection thisConnection = (DefaultVirtConnection) connection;
                controller.addConnection(thisConnection);
            }

            // The connection is registered first so it receives its bandwidth share immediately.
            applyConstraints();
        }

        @Override
        public Connection newConnection(SelectableChannel channel, EndPoint endPoint, Object attachment) {
            // Relies on an HttpConnectionFactory being registered, as the public constructor does;
            // every accepted endpoint becomes a DefaultVirtConnection that uses that factory's
            // HTTP configuration.
            return new DefaultVirtConnection(DefaultVirtChannelConnector.this.getConnectionFactory(HttpConnectionFactory.class).getHttpConfiguration(),
                    DefaultVirtChannelConnector.this, endPoint);
        }
    }

    @Override
    public void close() {
        // Waits up to two seconds for open connections before it stops listening for constraint
        // changes; failures from the normal shutdown are logged, not thrown.
        controller.closeConnection();
        ((VirtConstraintsImpl) this.constraints).removePropertyChangeListener(this);

        try {
            super.close();
        } catch (Exception e) {
            log.error("Error closing DefaultVirtChannelConnector", e);
        }
    }

    // ---[ Virtualization concerns

    public void setConstraints(VirtConstraints constraints) {
        // Detaches from the old constraints so their changes no longer trigger reapplication, then
        // attaches to the new constraints when they support listeners.
        if (this.constraints instanceof VirtConstraintsImpl) {
            ((VirtConstraintsImpl) this.constraints).removePropertyChangeListener(this);
        }
        this.constraints = constraints;
        if (constraints instanceof VirtConstraintsImpl) {
            ((VirtConstraintsImpl) constraints).addPropertyChangeListener(this);
        }
        applyConstraints();
    }

    protected void applyConstraints() {
        log.debug("Applying new constraints on the virtual service channel connector");
        synchronized (lock) {
            applyConnectionBandwidth();
            applyThreadPoolConstraints();
        }
    }

    @Override
    public void applyThreadPoolConstraints() {
        // The raw capacities from the constraints are applied here, not the congestion-scaled
        // values used when the pool was built.
        pool.setCorePoolCapacity(this.constraints.getCorePoolCapacity());
        pool.setMaxPoolCapacity(this.constraints.getMaxThreadPoolCapacity());
    }

    @Override
    public void applyConnectionBandwidth() {
        controller.applyConnectionBandwidth();
    }

    public VirtConstraints getConstraints() {
        return constraints;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any property change, whatever its name, reapplies all constraints.
        applyConstraints();
    }
}
