/*
 * Runs HTTP virts on one shared Jetty server, with one connector and one runner per port, kept in
 * concurrent maps keyed by port number. The request handler is built once and given the live
 * runnersByPort map, so runners added later are visible to it without rebuilding. Starting a virt
 * checks route mode (only outside command-line mode), creates the server lazily, adds a connector,
 * restarts the server and then registers the runner and an optional HAR logger. Stopping reverses
 * this and stops the server when no connector remains, keeping the server object for later starts.
 */
package com.welvitro.servicev.core.model.http.impl;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.monitor.PropertySupport;
import com.eviware.soapui.monitor.SoapUIJettyThreadPool;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.settings.SSLSettings;
import com.eviware.soapui.support.StringUtils;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.engine.impl.AbstractVirtEngine;
import com.welvitro.servicev.core.engine.impl.DefaultVirtChannelConnector;
import com.welvitro.servicev.core.engine.impl.VirtSslSocketConnector;
import com.welvitro.servicev.core.engine.thread.ResourceMonitor;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.core.model.http.har.HarLogger;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;
import com.welvitro.servicev.event.http.SvpOnHttpVirtStartMessage;
import com.welvitro.servicev.event.http.SvpOnHttpVirtStopMessage;

import java.net.BindException;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;

/**
 * 实现 <code>VirtEngine</code> 接口并执行Virt实际的操作
 * Implements <code>VirtEngine</code> interface and perform operations on Virt.
 */
public class HttpVirtEngine extends AbstractVirtEngine<HttpVirt, HttpVirtRunner> {
    //使用org.mortbay.jetty实现的Server，运行Virts
    //org.mortbay.jetty implemented Server to run Virts
    private Server server;
    //Connector实例映射表，每一个实例都对应一个Port
    //concurrent mapping table of Connector instances, each connector instance belongs to a certain port
    private Map<Integer, Connector> connectors = new ConcurrentHashMap<>();
    //HttpVirtRunner映射表，每一个实例都对应一个Port
    //concurrent mapping table of HttpVirtRunner instance, each runner instance belongs to a certain port
    private Map<Integer, HttpVirtRunner> runnersByPort = new ConcurrentHashMap<>();
    //HarLogger实例映射表，每一个实例都对应一个Port
    //concurrent mapping table of HarLogger instances, each HarLogger instance belongs to a certain port
    //仅当启用日志时才初始化实例
    private Map<Integer, HarLogger> harLoggersByPort;
    private static final Logger LOG = Logger.getLogger(HttpVirtEngine.class);
    //用来标记HAR文件是否启用
    private boolean isHarLogEnabled;
    //HAR文件是否使用格式化输出，默认为false
    private boolean usePrettyPrint = false;

    private final HttpVirtServerHandler httpVirtServerHandler;

    @Inject
    public HttpVirtEngine(ReadyApiEventBus bus, VirtEngineLicense license, MachineResourceService machineResourceService, @Named("restrictOutsideTraffic") boolean isTrafficRestrictionEnabled, @Named("isHarLogEnabled") boolean isHarLogEnabled) throws SocketException {
        super(license, bus);
        //初始化HttpVirtServerHandler
        httpVirtServerHandler = new HttpVirtServerHandler(bus, runnersByPort, machineResourceService.getLocalHostsAddresses(), isTrafficRestrictionEnabled);
        this.isHarLogEnabled = isHarLogEnabled;
        if (this.isHarLogEnabled){
            harLoggersByPort = new ConcurrentHashMap<>();
        }
    }

    /**
     * Starts Virt.
     *
     * @return 一个Virt正在运行对象即 <code>HttpVirtRunner</code> 实例
     */
    @Override
    public synchronized HttpVirtRunner doStart(HttpVirt virt) throws SvpException {
        //如果SoapUI不是命令行模式
        if (!SoapUI.isCommandLine()) {
            //Enforce single running Virt if route mode is enabled
            //如果任何VirtRunner的Route为“可启动”状态，则抛出异常
            if (isAnyVirtRunningInRouteMode()) {
                // A virt already running with routing blocks every further start, e.g. a routing
                // virt on 8080 makes a start on 8081 fail.
                throw new SvpException("You can only run one virt if routing is enabled. Stop routing virt before starting others.");
            }
            //如果正要启动的VirtRunner 的Route为“可启动”状态且已有其他Virt在运行，则抛出异常
            if (wantsToRunInRouteModeWhileOtherVirtsRunning(virt.isRouteModeEnabled())) {
                // Counts every registered runner, so a routing virt can only start when no other
                // virt of any port is running.
                throw new SvpException("To use routing, stop all virts. Then run one single virt with routing enabled.");
            }
        }
        int port = virt.getPort();
        //如果服务器尚未创建，则新建服务器
        if (server == null) {
            // The server is kept after the last virt stops, so later starts reuse and restart the
            // same instance.
            initServer();
            LOG.debug("HttpProtocolEngine started...");
        }
        LOG.debug("Starting HttpVirt at port: " + port + " ssl: " + virt.isHttpSecure() + " path: " + virt.getPath());
        //添加一个新的Connector，并重新启动服务器以更新Connector
        addConnector(virt, port, virt.getConstraints(), virt.isHttpSecure());

        // The runner is created and registered only after the connector was added and the server
        // restarted, so a failed bind leaves no runner behind.
        HttpVirtRunner runner = new HttpVirtRunner(virt, eventBus);
        runnersByPort.put(port, runner);

        runner.onStart();

        //只有当HarLogging启动时，才配置HarLogger，并将其加入HarLogger ConCurrentHashMap
        if (isHarLogEnabled) {
            // Pretty-printing is read at start time, so setUsePrettyPrint only affects virts
            // started afterwards.
            HarLogger harLogger = new HarLogger(virt.getVirtID(), virt.getName(), usePrettyPrint, eventBus);
            harLoggersByPort.put(port, harLogger);
        }

        //返回VirtRunner实例
        return runner;
    }

    private void addConnector(HttpVirt virt, int port, VirtConstraints constraints, boolean isSecure) throws SvpException {
        // A port counts as occupied only when both a connector and a runner are registered for it;
        // otherwise the new connector replaces the map entry.
        boolean portOccupied = connectors.containsKey(port) && runnersByPort.containsKey(port);
        if (portOccupied) {
            throw new SvpException("Port: " + port + " is already occupied by virt " +
                    runnersByPort.get(port).getVirt().getName() + ". Please choose another port.");
        }

        if (isSecure) {
            addSslConnector(virt, port, constraints);
        } else {
            addConnector(virt, port, constraints);
        }

        // The whole server is stopped and started again to open the new connector, which briefly
        // interrupts every other virt port.
        restartServerWithNewConnector(port);
    }

    private void addConnector(HttpVirt virt, int port, VirtConstraints constraints) {
        SelectChannelConnector connector;
        // Without the ServiceV license the plain connector gets only the port, so the virt name
        // and constraints are not applied.
        if (LicenseCheckUtils.userHasAccessToServiceV()) {
            connector = new DefaultVirtChannelConnector(virt.getName(), port, constraints);
        } else {
            connector = new SelectChannelConnector();
            connector.setPort(port);
        }
        // Copies system properties starting with "soapui.mock.connector" onto the connector, using
        // the virt's mock service.
        PropertySupport.applySystemProperties(connector, "soapui.mock.connector", virt.getGenericMockService());
        connectors.put(port, connector);

        LOG.debug("Http connector added for port :" + connector.getPort());
    }

    private void addSslConnector(HttpVirt virt, int port, VirtConstraints constraints) throws SvpException {
        String keyStorePath = SoapUI.getSettings().getString(SSLSettings.MOCK_KEYSTORE, null);
        // A keystore path is mandatory for SSL; the trust store below is optional and set only
        // when configured.
        if (StringUtils.isNullOrEmpty(keyStorePath)) {
            throw new SvpException("keystore for ssl is not configured");
        }
        VirtSslSocketConnector sock_conn = new VirtSslSocketConnector(virt.getName(), port, constraints);
        // 30000 ms, i.e. 30 seconds, of idle time before a connection is closed.
        sock_conn.setMaxIdleTime(30000);
        sock_conn.setKeystore(keyStorePath);
        sock_conn.setPassword(SoapUI.getSettings().getString(SSLSettings.MOCK_PASSWORD, null));
        sock_conn.setKeyPassword(SoapUI.getSettings().getString(SSLSettings.MOCK_KEYSTORE_PASSWORD, null));
        String trustStorePath = SoapUI.getSettings().getString(SSLSettings.MOCK_TRUSTSTORE,null);
        if(StringUtils.hasContent(trustStorePath)) {
            sock_conn.setTruststore(trustStorePath);
            sock_conn.setTrustPassword(SoapUI.getSettings().getString(SSLSettings.MOCK_TRUSTSTORE_PASSWORD,null));
        }
        sock_conn.setPort(port);
        sock_conn.setNeedClientAuth(SoapUI.getSettings().getBoolean(SSLSettings.CLIENT_AUTHENTICATION));

        PropertySupport.applySystemProperties(sock_conn, "soapui.mock.connector", virt.getGenericMockService());
        connectors.put(port, sock_conn);

        LOG.debug("SSL connector added for port :" + sock_conn.getPort());
    }

    private void restartServerWithNewConnector(int port) throws SvpException {
        // Reads back the connector that addConnector or addSslConnector just stored for this port.
        Connector connector = connectors.get(port);
        try {
            if(server.isRunning()) {
                server.stop();
            }
            server.addConnector(connector);
            server.start();

        } catch(BindException e){
            // A bind failure means the port is taken by another process; the connector is rolled
            // back before reporting it.
            restartWithoutNewConnector(port, connector);
            throw new SvpException("Port: " + port +
                    " is already in use by some other Virt or Process. Please choose another port.");
        }catch (Exception ex) {
            // Any other startup failure is rolled back the same way and wrapped.
            restartWithoutNewConnector(port, connector);
            throw new SvpException(ex);
        }
    }

    /**
     * Removes the failed connector from the server and the map, then restarts the server so the
     * other virts' ports come back; if that restart fails its exception is thrown in place of the
     * original one.
     */
    private void restartWithoutNewConnector(int port, Connector connector) throws SvpException {
        LOG.warn("Failed to startup server in port: " + port);
        server.removeConnector(connector);
        connectors.remove(port);
        if(!server.isRunning()) {
            try {
                server.start();
            } catch (Exception ex) {
                LOG.error("Server startup failed: " + ex);
                throw new SvpException(ex);
            }
        }
    }

    private void initServer() {
        server = new Server();
        server.setThreadPool(new SoapUIJettyThreadPool());
        server.setHandler(httpVirtServerHandler);
        // The ResourceMonitor is added as a lifecycle of the server, so it starts and stops
        // together with it.
        server.addLifeCycle(new ResourceMonitor(server));
    }

    private boolean wantsToRunInRouteModeWhileOtherVirtsRunning(boolean routeModeEnabled) {
        return routeModeEnabled && runnersByPort.size() > 0;
    }

    private boolean isAnyVirtRunningInRouteMode() {
        boolean isRouteModeEnabled = false;
        for (HttpVirtRunner runner : runnersByPort.values()) {
            if (runner.getVirt().isRouteModeEnabled()) {
                isRouteModeEnabled = true;
                break;
            }
        }
        return isRouteModeEnabled;
    }

    @Override
    public boolean canStart(Virt virt) {
        // Accepts only HttpVirt instances; route mode and port conflicts are checked later in
        // doStart.
        return virt instanceof HttpVirt;
    }

    /**
     * Stops Virt.
     */
    @Override
    public synchronized void doStop(HttpVirtRunner runner) throws SvpException {
        // The port read from the virt is the key for all three maps, so the runner, connector and
        // HAR logger are removed together.
        int port = runner.getVirt().getPort();
        runner.onStop();
        runnersByPort.remove(port);
        Connector connector = connectors.remove(port);
        if (harLoggersByPort != null) {
            HarLogger logger = harLoggersByPort.remove(port);
            //virt可能是在启用HAR日志之前启动的，此时没有对应的HarLogger
            if (logger != null) {
                logger.closeHar();
            }
        }
        try {
            connector.close();
        } catch (Exception ex) {
            throw new SvpException(ex);
        } finally {
            // The connector is removed from the server even when closing it throws.
            server.removeConnector(connector);
        }
        LOG.info("Stopped " + connector);

        // Only when the last connector is gone is the server stopped; its reference stays set for
        // the next doStart.
        if (connectors.isEmpty()) {
            try {
                server.stop();
            } catch (Exception ex) {
                throw new SvpException(ex);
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

    /**
     * get the Server instance which is configured in the <code>initServer</code> method
     * @return the org.mortbay.jetty.Server instance
     */
    public Server getServer(){
        return server;
    }

    public Map<Integer, Connector> getConnectors(){
        // Returns the engine's own map, so changes made through it alter the engine's connector
        // state.
        return connectors;
    }

    public void setHarLogEnabled(boolean isHarLogEnabled) {
        this.isHarLogEnabled = isHarLogEnabled;
        // Disabling keeps the existing map, so loggers of running virts are still closed by
        // doStop.
        if (this.isHarLogEnabled && harLoggersByPort == null) {
            harLoggersByPort = new ConcurrentHashMap<>();
        }
    }

    public void setUsePrettyPrint(boolean usePrettyPrint){
        this.usePrettyPrint = usePrettyPrint;
    }

    @Override
    public void shutDown() {
        // doStop removes each runner from runnersByPort during this loop, which the concurrent map
        // allows; a failure is logged and the loop goes on to the next virt.
        for( HttpVirtRunner runner: runnersByPort.values()){
            try {
                doStop(runner);
            } catch (SvpException e) {
                LOG.warn("Failed to stop virt " + runner.getVirt().getName(), e);
            }
        }
    }
}
