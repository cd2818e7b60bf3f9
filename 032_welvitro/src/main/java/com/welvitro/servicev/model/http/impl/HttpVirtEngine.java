/*
 * Runs HTTP virts on one shared Jetty server, giving each virt its own connector keyed by port.
 * start checks the subclass license hook and creates the server on first use. It then opens or
 * reuses the port's connector, records a new runner by port and announces it on the event bus.
 * stop reverses this and halts the server once no connectors remain. Both entry points are
 * synchronized, and runnersByPort is shared with the request handler. An optional SSL connector
 * follows the SoapUI mock SSL settings each time a virt starts.
 */
package com.welvitro.servicev.model.http.impl;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.monitor.SoapUIJettyThreadPool;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.settings.SSLSettings;
import com.eviware.soapui.support.StringUtils;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.VirtEngine;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.engine.impl.DefaultVirtChannelConnector;
import com.welvitro.servicev.event.http.SvpOnHttpVirtStartMessage;
import com.welvitro.servicev.event.http.SvpOnHttpVirtStopMessage;
import com.welvitro.servicev.model.http.HttpVirt;
import com.welvitro.servicev.thread.impl.ResourceMonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.security.SslSocketConnector;

/**
 * HTTP Protocol Engine
 * 
 */
public abstract class HttpVirtEngine implements VirtEngine<HttpVirt, HttpVirtRunner> {

    private Server server;

    /**
     * Concurrent map of connectors by port; getConnectors returns this live map, not a copy.
     */
    private Map<Integer, SelectChannelConnector> connectors = new ConcurrentHashMap<Integer, SelectChannelConnector>();

    /**
     * Runner for each port; HttpVirtServerHandler receives this same map at construction, and its
     * size is the running count the license check uses.
     */
    private Map<Integer, HttpVirtRunner> runnersByPort = new ConcurrentHashMap<Integer, HttpVirtRunner>();
    protected final ReadyApiEventBus eventBus;

    private static final Logger LOG = Logger.getLogger(HttpVirtEngine.class);
    private SslSocketConnector sslConnector;
    private final HttpVirtServerHandler httpVirtServerHandler;
    /**
     * Whether sslConnector is currently attached to the server, so it is added or removed only
     * once per settings change.
     */
    private boolean addedSslConnector;

    @Inject
    public HttpVirtEngine(ReadyApiEventBus eventBus) {
        this.eventBus = eventBus;
        httpVirtServerHandler = new HttpVirtServerHandler(eventBus, runnersByPort, sslConnector);
    }

    @Override
    public synchronized VirtRunner start(HttpVirt virt) throws SvpException {
        // The license hook runs before any server or port work, so a refused start leaves the
        // server untouched.
        if(!checkLicense()) {
            LOG.info("License check for number of running virts exceeded. Currently running: " + getRunnersCount());
            throw new SvpException("We're sorry, but you've reached the limit of concurrent running virts pool.");
        }

        int port = virt.getPort();

        // The server is created lazily and kept after stop; later starts reuse it, and
        // addConnector restarts it.
        if (server == null) {
            initServer();
            LOG.debug("HttpProtocolEngine started...");
        }
        LOG.debug("Starting HttpVirt at port :" + port + " path: " + virt.getPath());
        addConnector(port, virt.getConstraints());
        // The runner is created only after the port is open, so if addConnector throws, no runner
        // is recorded. onStart registers the runner on the bus before the start message is posted,
        // so its own handler can mark it running.
        HttpVirtRunner runner = new HttpVirtRunner(virt, eventBus);
        runnersByPort.put(port, runner);
        runner.onStart();

        eventBus.post(new SvpOnHttpVirtStartMessage(runner));
        return runner;
    }

    protected abstract boolean checkLicense();

    private void addConnector(int port, VirtConstraints constraints) throws SvpException {
        // A port is refused only when it has both a connector and a runner; otherwise an existing
        // connector is reused below.
        if (connectors.containsKey(port) && runnersByPort.containsKey(port)) {
            throw new SvpException("Port: " + port + " is already occupied by virt " + runnersByPort.get(port).getVirt().getName());
        }
        // SSL is reconciled with the SoapUI settings on every start. Enabling adds the single
        // shared SSL connector with freshly read settings, and disabling removes it; the handler
        // gets the same connector or null. Settings changes take effect only at the next start.
        if (SoapUI.getSettings().getBoolean(SSLSettings.ENABLE_MOCK_SSL) && !addedSslConnector) {
            updateSslConnectorSettings();
            LOG.debug("Starting SSL HttpVirt at port :" + sslConnector.getPort());
            server.addConnector(sslConnector);
            httpVirtServerHandler.setSslConnector(sslConnector);
            addedSslConnector = true;
        } else if (!SoapUI.getSettings().getBoolean(SSLSettings.ENABLE_MOCK_SSL) && addedSslConnector) {
            LOG.debug("Stopping SSL HttpVirt");
            server.removeConnector(sslConnector);
            httpVirtServerHandler.setSslConnector(null);
            addedSslConnector = false;
        }

        if (!connectors.containsKey(port)) {
            SelectChannelConnector connector;
            if (LicenseCheckUtils.userHasAccessToServiceVEngine()) {
                connector = new DefaultVirtChannelConnector("Http Virt", port, constraints);
            } else {
                connector = new SelectChannelConnector();
                connector.setPort(port);
            }

            // Only newly built connectors get a confidential port, and only once an SSL connector
            // exists; e.g. with mock port 8443, a new connector on 8080 gets confidential port
            // 8443.
            if (sslConnector != null) {
                connector.setConfidentialPort(sslConnector.getPort());
            }
            connectors.put(port, connector);
        }
        SelectChannelConnector connector = connectors.get(port);

        // Jetty is stopped before the connector is added and then started again, so every virt on
        // this server stops serving briefly while another starts.
        try {
            if (server.isRunning()) {
                server.stop();
            }
            server.addConnector(connector);
            server.start();
        } catch (Exception e) {
            LOG.warn("Server startup failed: " + e);
            server.removeConnector(connector);
            connectors.remove(port);
            if (!server.isRunning()) {
                try {
                    server.start();
                } catch (Exception e1) {
                    e = e1;
                }
            }
            throw new SvpException(e);
        }
    }

    private void initServer() {
        server = new Server();
        server.setThreadPool(new SoapUIJettyThreadPool());
        server.setHandler(httpVirtServerHandler);
        server.addLifeCycle(new ResourceMonitor(server));
    }

    private void updateSslConnectorSettings() {
        if (sslConnector == null) {
            sslConnector = new SslSocketConnector();
            sslConnector.setMaxIdleTime(30000);
        }
        sslConnector.setKeystore(SoapUI.getSettings().getString(SSLSettings.MOCK_KEYSTORE, null));
        sslConnector.setPassword(SoapUI.getSettings().getString(SSLSettings.MOCK_PASSWORD, null));
        sslConnector.setKeyPassword(SoapUI.getSettings().getString(SSLSettings.MOCK_KEYSTORE_PASSWORD, null));

        String truststore = SoapUI.getSettings().getString(SSLSettings.MOCK_TRUSTSTORE, null);

        // The truststore is set only when its path has content; otherwise any truststore set
        // earlier stays on the reused connector.
        if (StringUtils.hasContent(truststore)) {
            sslConnector.setTruststore(truststore);
            sslConnector.setTrustPassword(SoapUI.getSettings().getString(SSLSettings.MOCK_TRUSTSTORE_PASSWORD, null));
        }

        // The SSL port comes from the mock port setting, defaulting to 443, and is narrowed from
        // long to int.
        sslConnector.setPort((int) SoapUI.getSettings().getLong(SSLSettings.MOCK_PORT, 443));
        sslConnector.setNeedClientAuth(SoapUI.getSettings().getBoolean(SSLSettings.CLIENT_AUTHENTICATION));
    }

    @Override
    public boolean canStart(Virt virt) {
        return virt instanceof HttpVirt;
    }

    @Override
    public synchronized void stop(HttpVirtRunner context) throws SvpException {
        int port = context.getVirt().getPort();
        context.onStop();
        eventBus.post(new SvpOnHttpVirtStopMessage(context));

        runnersByPort.remove(port);
        SelectChannelConnector connector = connectors.remove(port);
        try {
            connector.close();
        } catch (Exception e) {
            throw new SvpException(e);
        } finally {
            server.removeConnector(connector);
        }

        // The whole server is stopped only when no connectors remain, so other virts keep serving.
        // A close failure skips this step, because the exception is thrown first.
        if (connectors.isEmpty()) {
            try {
                server.stop();
            } catch (Exception e) {
                throw new SvpException(e);
            }
        }
    }

    public Server getServer() {
        return server;
    }

    public Map<Integer, SelectChannelConnector> getConnectors() {
        return connectors;
    }

    protected int getRunnersCount() {
        return runnersByPort.size();
    }

}
