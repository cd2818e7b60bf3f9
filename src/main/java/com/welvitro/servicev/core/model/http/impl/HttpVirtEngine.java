/*
 * Hosts HTTP and HTTPS virtual services on one shared Jetty server, with one connector per port
 * and one runner per mapping. allocate checks the port and mapping and makes a
 * recording/routing-mode service run alone, asking the user outside command-line mode. It then
 * builds the server on first use and creates the runner and the port's connector. doRun restarts
 * the server so the new connector is bound and registers the port with the QoS handler. doStop
 * undoes this, dropping a port's connector only when no other mapping uses that port and stopping
 * the server once no connectors remain. HAR loggers are kept per mapping while HAR logging is
 * enabled and are rotated or rebuilt by bus messages.
 */
package com.welvitro.servicev.core.model.http.impl;

import com.eviware.soapui.monitor.PropertySupport;
import com.eviware.soapui.monitor.SoapUIJettyThreadPool;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.settings.SSLSettings;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.RuntimeEnvironment;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.delay.DelayedResponseHandler;
import com.welvitro.servicev.core.engine.impl.AbstractVirtEngine;
import com.welvitro.servicev.core.engine.impl.DefaultVirtChannelConnector;
import com.welvitro.servicev.core.engine.impl.VirtSslSocketConnector;
import com.welvitro.servicev.core.engine.thread.ResourceMonitor;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.PortUtil;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.SvpPortException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.core.model.http.HttpVirtMapping;
import com.welvitro.servicev.core.model.http.har.HarLogger;
import com.welvitro.servicev.event.IsHarLoggingUpdatedMessage;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;
import com.welvitro.servicev.event.UsePrettyPrintUpdatedMessage;
import com.welvitro.servicev.event.http.SvpOnHttpVirtStartMessage;
import com.welvitro.servicev.event.http.SvpOnHttpVirtStopMessage;

import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.jetbrains.annotations.NotNull;

@ReadyApiEventHandler
public class HttpVirtEngine extends AbstractVirtEngine<HttpVirt, HttpVirtRunner> {
    /**
     * Formatted with the description of the services to stop first, then the name of the service
     * being started.
     */
    private static final String STOP_RUNNING_VIRT_QUESTION =
            "When a virtual service is run in recording/routing mode, no other virtual services can run.\n\n" +
            "Do you want to stop %s and start the virtual service [%s]?";

    /**
     * Arguments are the new service's name, the existing service's name and the existing mapping's
     * port.
     */
    private static final String VIRT_CONFLICT_MESSAGE = "Virtual Service %s conflicts with existing Virtual Service %s, running on port %d";

    /**
     * Created by the first allocate and kept afterwards; doStop only stops it, so later runs reuse
     * the same instance.
     */
    private Server server;
    /**
     * Created together with the server in initServer; doRun and doStop call it without a null
     * check, so initServer must have run first.
     */
    private PortRoutingQoSHandler portRoutingQoSHandler;
    /**
     * Keyed by port; one connector serves every mapping on that port, and a key here marks the
     * port as already owned by this engine.
     */
    private Map<Integer, Connector> connectors = new ConcurrentHashMap<Integer, Connector>();
    /**
     * Runner for every allocated service, keyed by its mapping; the same map is also given to
     * HttpVirtServerHandler in the constructor.
     */
    private Map<HttpVirtMapping, HttpVirtRunner> runnersByMapping = new ConcurrentHashMap<HttpVirtMapping, HttpVirtRunner>();
    /**
     * Holds a logger per mapping only while HAR logging is on; entries are added in allocate and
     * the logging-toggle handler, and removed in doStop or when logging is turned off.
     */
    private Map<HttpVirtMapping, HarLogger> harLoggersByMapping;

    private final HttpVirtServerHandler httpVirtServerHandler;
    private static final Logger LOG = LogManager.getLogger(HttpVirtEngine.class);
    private ConfigurationContainer configurationContainer;
    private SvpEngine svpEngine;

    @Inject
    public HttpVirtEngine(ReadyApiEventBus eventBus, VirtEngineLicense engineLicense, MachineResourceService machineResourceService,
                          @Named("restrictOutsideTraffic") boolean restrictOutsideTraffic, ConfigurationContainer configurationContainer, SvpEngine svpEngine) throws SocketException {
        super(engineLicense, eventBus);
        this.svpEngine = svpEngine;
        httpVirtServerHandler = new HttpVirtServerHandler(eventBus, runnersByMapping, machineResourceService.getLocalHostsAddresses(), restrictOutsideTraffic);
        this.configurationContainer = configurationContainer;
        this.harLoggersByMapping = new ConcurrentHashMap<>();
    }

    @Override
    synchronized public HttpVirtRunner allocate(HttpVirt httpVirt, boolean allowUserInteraction) throws SvpException {
        // A port that already has a connector here is in use by design, so the free-port check
        // runs only for a new port; sharing a port is then vetted by checkVirtOverlap.
        if (!connectors.containsKey(httpVirt.getPort())) {
            PortUtil.checkPort(httpVirt.getPort());
        }
        // check if overlapping virt is already running
        checkVirtOverlap(httpVirt);

        // Stays empty in command-line mode, so no running service is stopped there for
        // routing-mode reasons.
        List<HttpVirtRunner> virtsToStop = new ArrayList<HttpVirtRunner>();

        if( !RuntimeEnvironment.isCommandLine()) {
            // A routing-mode service must run alone, so every allocated service becomes a stop
            // candidate; otherwise only an already running routing-mode service does.
            if( httpVirt.isRouteModeEnabled() ) {
                // must be the only one running
                virtsToStop = new ArrayList<HttpVirtRunner>( runnersByMapping.values() );
            } else {
                // check if route mode virt is running
                HttpVirtRunner virtRunningInRouteMode = findVirtRunningInRouteMode();
                if( virtRunningInRouteMode != null ) {
                    virtsToStop.add( virtRunningInRouteMode);
                }
            }

            if( !virtsToStop.isEmpty() ) {
                // Without user interaction, or when the user declines, the start fails with a
                // message naming the services; nothing has been changed yet at this point.
                if( !allowUserInteraction ) {
                    throwVirtsAlreadyRunningException(virtsToStop);
                } else {
                    String confirmQuestion = String.format( STOP_RUNNING_VIRT_QUESTION, makeRunningVirtsDescription(virtsToStop),
                            httpVirt.getName() );
                    if( !UISupport.confirm(confirmQuestion, "Stop Other Virtual Service"   ) ) {
                        throwVirtsAlreadyRunningException(virtsToStop);
                    }
                }
            }
        }

        // The server must exist before any connector is built, because each connector is created
        // against it.
        if (server == null) {
            initServer();
            LOG.debug("HttpProtocolEngine started...");
        }
        // stop dependent virts (only if no exception has been thrown upon user's answer)
        for (HttpVirtRunner virtToStop : virtsToStop) {
            svpEngine.stop(virtToStop);
        }
        HttpVirtRunner virtRunner = new HttpVirtRunner(httpVirt, eventBus);
        // The connector is only stored in the map here; it is bound later when doRun restarts the
        // server.
        addConnector(httpVirt, httpVirt.getPort(), httpVirt.getConstraints(), httpVirt.isHttpSecure());
        runnersByMapping.put(httpVirt.getMapping(), virtRunner);
        // HAR logging is checked at allocation time; turning it on later is handled by
        // handleIsHarLoggingUpdatedMessage.
        if (configurationContainer.isHarLogEnabled()) {
            HarLogger harLogger = new HarLogger(httpVirt.getVirtID(), httpVirt.getName(), configurationContainer.usingPrettyPrint(), eventBus);
            harLoggersByMapping.put(httpVirt.getMapping(), harLogger);
        }
        return virtRunner;
    }

    @Override
    public void doRun(HttpVirtRunner virtRunner) throws SvpException {
        try {
            HttpVirt httpVirt = virtRunner.getVirt();
            int port = httpVirt.getPort();
            LOG.debug("Starting HttpVirt at port: {} ssl: {} path: {}", port, httpVirt.isHttpSecure(), httpVirt.getPath());
            // The restart applies the full connector set, so services on other ports stop briefly
            // while the server restarts.
            restartServerWithNewConnector(port);
            // Registered only after the server started, with the thread cap taken from the
            // service's constraints.
            portRoutingQoSHandler.registerVirt(port, httpVirt.getConstraints().getMaxThreadPoolCapacity(), httpVirt.getName());
        } catch (BindException e) {
            String message = "Port is already in use by some other %s or Process. Please choose another port.";
            throw new SvpPortException(String.format(message, "virtual service"));
        }
        catch (SvpException e) {
            throw e;
        }
        catch (Exception e) {
            throw new SvpException(e);
        }
    }

    /**
     * Fails on the first existing mapping that conflictsWith the new one. Example: starting B
     * against A on 8080 gives "Virtual Service B conflicts with existing Virtual Service A,
     * running on port 8080".
     */
    private void checkVirtOverlap(HttpVirt httpVirt) throws SvpException {
        for (HttpVirtMapping existing : runnersByMapping.keySet()) {
            if (existing.conflictsWith(httpVirt.getMapping())) {
                String existingVirtName = runnersByMapping.get(existing).getVirt().getName();
                throw new SvpException(String.format(VIRT_CONFLICT_MESSAGE, httpVirt.getName(), existingVirtName, existing.getPort()));
            }
        }

    }

    /**
     * Always throws, so the return value is never used. If a routing-mode service is running, the
     * message names only that one; otherwise it lists all candidates with "is" or "are" by count.
     * Example: candidates A and B with no routing service give "Start cancelled because 2 virtual
     * services ([A], [B]) are running".
     */
    private HttpVirtRunner throwVirtsAlreadyRunningException(List<HttpVirtRunner> virtsToStop) throws SvpException {
        String copula = (virtsToStop.size()==1) ? " is " : " are ";
        HttpVirtRunner virtRunningInRouteMode;

        String errorMessage;
        virtRunningInRouteMode = findVirtRunningInRouteMode();

        if(virtRunningInRouteMode != null) {
            errorMessage = "Start cancelled because " + makeRunningVirtsDescription( Collections.singletonList(virtRunningInRouteMode) ) +
                    " already running in recording/routing mode. When a virtual service is run in recording/routing mode, no other virtual services can run." ;
        } else {
            errorMessage = "Start cancelled because " + makeRunningVirtsDescription( virtsToStop ) + copula + " running" ;
        }
        throw new SvpException( errorMessage );
    }

    /**
     * One runner gives "the virtual service [A]". Any other count gives the count and bracketed
     * names, e.g. three gives "3 virtual services ([A], [B], [C])".
     */
    private StringBuilder makeRunningVirtsDescription(List<HttpVirtRunner> virtsToStop) {
        StringBuilder runningVirtsDescription = new StringBuilder();
        if( virtsToStop.size() != 1 ) {
            runningVirtsDescription.append(virtsToStop.size()).append( " virtual services ([" );
            for( int i = 0; i < virtsToStop.size(); i++) {
                if( i != 0 ) {
                    runningVirtsDescription.append( ", [" );
                }
                runningVirtsDescription.append(virtsToStop.get(i).getVirt().getName());
                runningVirtsDescription.append( "]" );
            }
            runningVirtsDescription.append( ")" );
        } else {
            runningVirtsDescription.append("the virtual service [").append(virtsToStop.get(0).getVirt().getName())
                    .append( "]" );
        }
        return  runningVirtsDescription;
    }

    /**
     * Returns early when the port already has a connector, so the first service on a port fixes
     * the HTTP/HTTPS choice and constraints for later ones.
     */
    private void addConnector(HttpVirt virt, int port, VirtConstraints constraints, boolean isHttpSecure) throws SvpException {
        if (connectors.containsKey(port)) {
            return;
        }
        if (isHttpSecure) {
            addSslConnector(virt, port, constraints);
        } else {
            addConnector(virt, port, constraints);
        }
    }

    /**
     * With Service V access a DefaultVirtChannelConnector carrying the service's constraints is
     * used. Otherwise a plain Jetty connector is built that omits the server version header, and
     * -1 acceptors and selectors leave Jetty's defaults.
     */
    private void addConnector(HttpVirt virt, int port, VirtConstraints constraints) {
        final ServerConnector connector;
        if (LicenseCheckUtils.userHasAccessToServiceV()) {
            connector = new DefaultVirtChannelConnector(server, virt.getName(), port, constraints);
        } else {
            final HttpConfiguration httpConfiguration = new HttpConfiguration();
            httpConfiguration.setSendServerVersion(false);
            connector = new ServerConnector(server, null, null, null, -1, -1, new HttpConnectionFactory(httpConfiguration));
            connector.setPort(port);
        }
        // System properties with the "soapui.mock.connector" prefix can adjust the connector.
        PropertySupport.applySystemProperties(connector, "soapui.mock.connector", virt.getGenericMockService());
        connectors.put(port, connector);
        LOG.debug("Http connector added for port :" + connector.getPort());
    }

    private void addSslConnector(HttpVirt virt, int port, VirtConstraints constraints) throws SvpException {
        // HTTPS needs a mock keystore path in the settings; a blank or missing path fails the
        // allocation before any connector is stored.
        String keystorePath = ApplicationEnvironment.getSettings().getString(SSLSettings.MOCK_KEYSTORE, null);
        if (StringUtils.isBlank(keystorePath)) {
            throw new SvpException("keystore for ssl is not configured");
        }

        VirtSslSocketConnector sslConnector = new VirtSslSocketConnector(server, virt.getName(), port, constraints);

        final SslContextFactory.Server sslContextFactory = sslConnector.getConnectionFactory(SslConnectionFactory.class).getSslContextFactory();
        final HttpConfiguration httpConfiguration = sslConnector.getConnectionFactory(HttpConnectionFactory.class).getHttpConfiguration();

        // Any existing SecureRequestCustomizer is replaced by one with SNI host checking off, so
        // only one customizer stays.
        httpConfiguration.getCustomizers().removeIf(SecureRequestCustomizer.class::isInstance);
        httpConfiguration.addCustomizer(new SecureRequestCustomizer(false));
        // Idle timeout of 30000 ms, i.e. 30 seconds.
        httpConfiguration.setIdleTimeout(30000);

        sslContextFactory.setKeyStorePath(keystorePath);
        sslContextFactory.setKeyStorePassword(ApplicationEnvironment.getSettings().getString(SSLSettings.MOCK_KEYSTORE_PASSWORD, null));
        sslContextFactory.setKeyManagerPassword(ApplicationEnvironment.getSettings().getString(SSLSettings.MOCK_PASSWORD, null));

        String trustStore = ApplicationEnvironment.getSettings().getString(SSLSettings.MOCK_TRUSTSTORE, null);
        // The truststore is optional and is set only when a path is configured.
        if (StringUtils.isNotBlank(trustStore)) {
            sslContextFactory.setTrustStorePath(trustStore);
            sslContextFactory.setTrustStorePassword(ApplicationEnvironment.getSettings().getString(SSLSettings.MOCK_TRUSTSTORE_PASSWORD, null));
        }

        sslConnector.setPort(port);

        // Client certificates are demanded only when the client-authentication setting is on.
        sslContextFactory.setNeedClientAuth(ApplicationEnvironment.getSettings().getBoolean(SSLSettings.CLIENT_AUTHENTICATION));
        PropertySupport.applySystemProperties(sslConnector, "soapui.mock.connector", virt.getGenericMockService());
        connectors.put(port, sslConnector);
        LOG.debug("SSL connector added for port :" + sslConnector.getPort());
    }

    /**
     * Jetty binds connectors on start, so the server is stopped, given the whole connector set and
     * started again. On any failure the connector for this port is dropped and the server
     * restarted without it, so other services keep serving. A bind failure, thrown directly or as
     * the cause, becomes an SvpPortException.
     */
    private void restartServerWithNewConnector(int port) throws SvpException {
        try {
            if (server.isRunning()) {
                server.stop();
            }
            Connector[] connectorsArray = new Connector[connectors.values().size()];
            connectorsArray = connectors.values().toArray(connectorsArray);
            server.setConnectors(connectorsArray);
            server.start();
        } catch (BindException e) {
            restartWithoutNewConnector(port);
            throw new SvpPortException("Port " + port + " is already in use by some other virtual service or Process. Please choose another port.");
        } catch (Exception e) {
            restartWithoutNewConnector(port);
            // Jetty reports a port in use as an IOException caused by the BindException.
            if (e.getCause() instanceof BindException) {
                throw new SvpPortException("Port " + port + " is already in use by some other virtual service or Process. Please choose another port.");
            }
            throw new SvpException(e);
        }
    }

    /**
     * Removes the connector from both the map and the server. If the server then cannot start,
     * that startup error is thrown instead of the port error.
     */
    private void restartWithoutNewConnector(int port) throws SvpException {
        LOG.warn("Failed to startup server in port: " + port);
        Connector connector = connectors.remove(port);
        if (connector != null) {
            server.removeConnector(connector);
        }
        if (!server.isRunning()) {
            try {
                server.start();
            } catch (Exception e1) {
                LOG.error("Server startup failed: " + e1);
                throw new SvpException(e1);
            }
        }
    }

    private void initServer() {
        // Requests pass PortRoutingQoSHandler, then DelayedResponseHandler, then the servlet
        // context whose only servlet, httpVirtServerHandler, serves every path.
        server = new Server(new SoapUIJettyThreadPool());
        // JMX beans are registered only when observability is enabled.
        if (configurationContainer.isObservabilityEnabled()) {
            server.addBean(new MBeanContainer(ManagementFactory.getPlatformMBeanServer()));
        }
        server.setHandler(portRoutingQoSHandler = new PortRoutingQoSHandler(getDelayedResponseHandler(servletContextHandler())));
        // As a managed bean, ResourceMonitor is started and stopped with the server.
        server.addManaged(new ResourceMonitor(server));
    }

    @NotNull
    private ServletContextHandler servletContextHandler() {
        ServletContextHandler contextHandler = new ServletContextHandler();
        contextHandler.addServlet(new ServletHolder(httpVirtServerHandler), "/*");
        return contextHandler;
    }

    @NotNull
    private DelayedResponseHandler getDelayedResponseHandler(ServletContextHandler contextHandler) {
        DelayedResponseHandler delayHandler = new DelayedResponseHandler(contextHandler);
        // The server field is already assigned here because initServer constructs it before
        // building the handler chain.
        delayHandler.setServer(server);
        return delayHandler;
    }

    /**
     * Returns the first routing-mode runner found, or null if none is allocated.
     */
    private HttpVirtRunner findVirtRunningInRouteMode() {
        for (HttpVirtRunner httpVirtRunner : runnersByMapping.values()) {
            if (httpVirtRunner.getVirt().isRouteModeEnabled()) {
                return httpVirtRunner;
            }
        }
        return null;
    }

    @Override
    public boolean canStart(Virt virt) {
        return virt instanceof HttpVirt;
    }

    @Override
    synchronized public void doStop(HttpVirtRunner virtRunner) throws SvpException {

        // The mapping is read first so the port checks below still have it after the runner is
        // removed.
        HttpVirtMapping mapping = virtRunner.getVirt().getMapping();
        virtRunner.onStop();
        runnersByMapping.remove(mapping);
        if (configurationContainer.isHarLogEnabled()) {
            HarLogger harLogger = harLoggersByMapping.remove(mapping);
            harLogger.closeHar();
        }
        // The port's connector stays while any remaining mapping uses the same port. Example: with
        // two services on 8080, stopping one keeps the connector.
        if (runnersByMapping.keySet().stream().noneMatch(remaining -> remaining.getPort() == mapping.getPort())) {
            Connector connector = connectors.remove(mapping.getPort());
            if (connector != null) {
                try {
                    connector.stop();
                } catch (Exception e) {
                    throw new SvpException(e);
                } finally {
                    server.removeConnector(connector);
                    portRoutingQoSHandler.deregisterVirt(mapping.getPort());
                }
            }
            LOG.info("Stopped " + connector);
            // When the last connector goes, the server is stopped but kept; the next doRun starts
            // it again.
            if (connectors.isEmpty()) {
                try {
                    server.stop();
                } catch (Exception e) {
                    throw new SvpException(e);
                }
            }
        }
    }

    @Override
    protected SvpOnVirtStartMessage<HttpVirtRunner> createVirtStartMessage(HttpVirtRunner runner) {
        return new SvpOnHttpVirtStartMessage(runner);
    }

    @Override
    protected SvpOnVirtStopMessage<HttpVirtRunner> createVirtStopMessage(HttpVirtRunner runner) {
        return new SvpOnHttpVirtStopMessage(runner);
    }

    public Server getServer() {
        return server;
    }

    /**
     * Returns the live map itself, so changes made by the caller affect the engine.
     */
    public Map<Integer, Connector> getConnectors() {
        return connectors;
    }

    @Override
    public void shutDown() {
        // ConcurrentHashMap iteration tolerates doStop removing entries during the loop; a failure
        // on one service is logged and the rest are still stopped.
        for (HttpVirtRunner virtRunner : runnersByMapping.values()) {
            try {
                doStop(virtRunner);
            } catch (SvpException e) {
                LOG.warn("Failed to stop the virtual service " + virtRunner.getVirt().getName(), e);
            }
        }
    }

    /**
     * Closes the current logger and replaces it with a new one for the same virt ID and name,
     * using the given pretty-print flag.
     */
    private void rotateHarLogFileByMapping(HttpVirtMapping mapping, boolean usePrettyPrint) {
        if (configurationContainer.isHarLogEnabled()) {
            HarLogger previousLogger = harLoggersByMapping.remove(mapping);
            previousLogger.closeHar();
            HarLogger newLogger = new HarLogger(previousLogger.getVirtID(), previousLogger.getVirtName(), usePrettyPrint, eventBus);
            harLoggersByMapping.put(mapping, newLogger);
        }
    }

    public void rotateHarLogFileByHarLogFileName(String harLogFileName){
        if (configurationContainer.isHarLogEnabled()) {
            // Only the first logger whose file name matches is rotated; if none matches, nothing
            // happens.
            harLoggersByMapping.entrySet().stream().filter(entry -> entry.getValue().getHarLogFileName().equals(harLogFileName)).findFirst()
                    .ifPresent(entry -> rotateHarLogFileByMapping(entry.getKey(), configurationContainer.usingPrettyPrint()));
        }
    }

    public void rotateHarLogFiles() {
        if (configurationContainer.isHarLogEnabled()) {
            // Rotates every mapping's logger with the current pretty-print setting; the concurrent
            // map allows the entries to be replaced during forEach.
            harLoggersByMapping.forEach((port, logger) ->
                    rotateHarLogFileByMapping(port, configurationContainer.usingPrettyPrint()));
        }
    }

    @Handler
    public void handleIsHarLoggingUpdatedMessage(IsHarLoggingUpdatedMessage message) {
        // Turning logging on creates loggers for all running services only when none exist, so a
        // repeated message adds no duplicates. Turning it off closes every logger and empties the
        // map.
        if (message.isHarLogging()) {
            if (harLoggersByMapping.isEmpty()) {
                runnersByMapping.forEach((mapping, runner) -> {
                    HarLogger newLogger = new HarLogger(runner.getVirt().getVirtID(), runner.getVirt().getName(), configurationContainer.usingPrettyPrint(), eventBus);
                    harLoggersByMapping.put(mapping, newLogger);
                });
            }
        } else {
            harLoggersByMapping.forEach((mapping, logger) -> {
                logger.closeHar();
            });
            harLoggersByMapping.clear();
        }
    }

    @Handler
    public void handleUsePrettyPrintUpdatedMessage(UsePrettyPrintUpdatedMessage message) {
        if (configurationContainer.isHarLogEnabled()) {
            // Uses the flag carried by the message, not the stored configuration value.
            harLoggersByMapping.forEach((port, logger) ->
                    rotateHarLogFileByMapping(port, message.usingPrettyPrint()));
        }
    }
}
