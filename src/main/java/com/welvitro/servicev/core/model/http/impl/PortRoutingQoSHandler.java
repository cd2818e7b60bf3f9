package com.welvitro.servicev.core.model.http.impl;

import com.welvitro.servicev.core.engine.delay.VirtQoSHandler;

import java.time.Duration;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link Handler} that manages QoS for multiple Virts in a shared Jetty server.
 * This handler routes requests to per-port {@link VirtQoSHandler} instances that each enforce
 * their own concurrency and suspend limits based on per-virt configuration.
 *
 * When a request arrives for a port with a registered {@link VirtQoSHandler}, it delegates
 * to that handler. Otherwise, it passes the request through to the child handler directly.
 */
public class PortRoutingQoSHandler extends Handler.Abstract {
    private static final Logger LOG = LoggerFactory.getLogger(PortRoutingQoSHandler.class);

    /**
     * Maximum time (in seconds) a request can be suspended.
     * Configurable via the system property {@code soapui.virt.request.suspendTimeout} (default: 5).
     */
    static final Duration DEFAULT_MAX_SUSPEND = Duration.ofSeconds(
            Integer.parseInt(System.getProperty("soapui.virt.request.suspendTimeout", "5")));

    private final Handler childHandler;
    private final ConcurrentHashMap<Integer, VirtQoSHandler> qosByPort = new ConcurrentHashMap<>();

    /**
     * Creates a new PortRoutingQoSHandler wrapping the given child handler.
     *
     * @param downstream the child handler that processes requests
     */
    public PortRoutingQoSHandler(Handler downstream) {
        // The child is a bean of this router, so the router owns its lifecycle.
        addBean(downstream);
        childHandler = downstream;
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        // Ports with no registered handler bypass QoS entirely.
        VirtQoSHandler qos = qosByPort.get(Request.getLocalPort(request));
        if (qos != null) {
            return qos.handle(request, response, callback);
        }
        return childHandler.handle(request, response, callback);
    }

    /**
     * Creates and registers a {@link VirtQoSHandler} for the given port.
     * Configures the maximum request count, suspended request limit, and suspend timeout,
     * then manages the handler for lifecycle.
     *
     * @param port                      the port to register for
     * @param userConfiguredMaxThreads  maximum concurrent requests
     * @param virtName                  virtual service name
     */
    public void registerVirt(int port, int userConfiguredMaxThreads, String virtName) throws Exception {
        VirtQoSHandler virtQoSHandler = new VirtQoSHandler(childHandler, virtName);
        // Unmanaged so that starting or stopping a per-port handler never starts or stops the
        // shared child.
        virtQoSHandler.unmanage(childHandler);
        virtQoSHandler.setMaxRequestCount(userConfiguredMaxThreads);

        // Read on each registration, so a changed property affects only later virts. For example,
        // a multiplier of 10 with 4 threads allows 40 suspended requests.
        int suspendMultiplier = Integer.parseInt(System.getProperty("soapui.virt.request.suspendMultiplier", "10"));
        virtQoSHandler.setMaxSuspendedRequestCount(suspendMultiplier * userConfiguredMaxThreads);
        virtQoSHandler.setMaxSuspend(DEFAULT_MAX_SUSPEND);
        // Set before start() because this handler is started here and not through the server's own
        // startup.
        virtQoSHandler.setServer(getServer());
        addBean(virtQoSHandler);

        virtQoSHandler.start();

        // Published only after start, so requests never reach an unstarted handler. Registering
        // the same port again replaces the map entry, but the earlier handler stays a bean and is
        // not stopped.
        qosByPort.put(port, virtQoSHandler);
        LOG.debug("Registered VirtQoSHandler for port {} with maxRequestCount={} " +
                        " virtName={}",
                port, userConfiguredMaxThreads, virtName);
    }

    /**
     * Removes a previously registered {@link VirtQoSHandler} for the given port.
     * Safe to call if no handler was registered for the port.
     *
     * @param port the port to deregister
     */
    public void deregisterVirt(int port) {
        // Removed from the map first, so new requests on the port go straight to the child while
        // the old handler stops. A stop failure is logged, not thrown.
        VirtQoSHandler qos = qosByPort.remove(port);
        if (qos != null) {
            removeBean(qos);
            try {
                qos.stop();
            } catch (Exception e) {
                LOG.warn("Failed to stop VirtQoSHandler for port {}", port, e);
            }
            LOG.debug("Deregistered VirtQoSHandler for port {}", port);
        }
    }
}
