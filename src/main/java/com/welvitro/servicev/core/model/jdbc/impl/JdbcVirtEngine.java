/*
 * Starts and stops JDBC virtual services, each listening on its own port. allocate checks the
 * license and the port, then builds a JdbcVirtConnection around the virt, a JdbcVirtConnector on
 * the port and a JdbcVirtRunner, and records the runner by port. doRun runs the runner and maps
 * its errors to SvpException types, and doStop stops it and drops it from the port map. shutDown
 * stops every runner still in the map.
 */
package com.welvitro.servicev.core.model.jdbc.impl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.engine.impl.AbstractVirtEngine;
import com.welvitro.servicev.core.engine.impl.jdbc.JdbcVirt;
import com.welvitro.servicev.core.engine.impl.jdbc.JdbcVirtRunner;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.PortUtil;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.SvpPortException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;
import com.welvitro.servicev.event.jdbc.SvpOnJdbcVirtStartMessage;
import com.welvitro.servicev.event.jdbc.SvpOnJdbcVirtStopMessage;
import com.welvitro.servicev.jdbc.driver.JdbcVirtConnection;
import com.welvitro.servicev.jdbc.driver.JdbcVirtConnector;

import java.io.IOException;
import java.net.BindException;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An engine for starting and stopping JDBC Mock Services.
 */
public class JdbcVirtEngine extends AbstractVirtEngine<JdbcVirt, JdbcVirtRunner> {

    /**
     * Addresses of this machine, read once in the constructor and used only when
     * restrictOutsideTraffic is on.
     */
    private final Set<String> localAddresses;
    private final boolean restrictOutsideTraffic;
    /**
     * Runners currently allocated, keyed by port; a second allocate on the same port replaces the
     * earlier entry.
     */
    private final Map<Integer, JdbcVirtRunner> runnersByPort = new ConcurrentHashMap<>();

    private static final Logger LOG = LogManager.getLogger(JdbcVirtEngine.class);

    @Inject
    public JdbcVirtEngine(final ReadyApiEventBus eventBus, final VirtEngineLicense engineLicense,
                          final MachineResourceService machineResourceService,
                          @Named("restrictOutsideTraffic") final boolean restrictOutsideTraffic) throws SocketException {
        super(engineLicense, eventBus);
        this.restrictOutsideTraffic = restrictOutsideTraffic;
        this.localAddresses = machineResourceService.getLocalHostsAddresses();
    }

    @Override
    public synchronized JdbcVirtRunner allocate(JdbcVirt jdbcVirt, boolean allowUserInteraction) throws SvpException {
        checkServiceVLicense(jdbcVirt);

        int port = jdbcVirt.getPort();
        LOG.debug("Starting JDBC {} on port: {}", "virtual service", port);
        PortUtil.checkPort(port);

        try {
            // With restriction on, the connector gets the local address set as its accepted
            // clients; otherwise an empty Optional is passed.
            Optional<Set<String>> acceptedAddresses = restrictOutsideTraffic ? Optional.of(localAddresses) : Optional.empty();
            JdbcVirtConnection wrapper = new JdbcVirtConnection(jdbcVirt);
            JdbcVirtConnector connector = new JdbcVirtConnector(wrapper, port, acceptedAddresses);
            JdbcVirtRunner virtRunner = new JdbcVirtRunner(jdbcVirt, connector, eventBus);
            // The runner is registered as soon as it is built, before doRun, so shutDown can reach
            // it even if it was never run.
            runnersByPort.put(port, virtRunner);
            return virtRunner;
        } catch (SQLException e) {
            throw new SvpException(e.getMessage());
        } catch (IOException e) {
            throw new SvpException("Couldn't start connector on port " + port);
        }
    }

    @Override
    protected void doRun(JdbcVirtRunner virtRunner) throws SvpException {
        try {
            virtRunner.doRun();
        } catch (BindException e) {
            throw new SvpPortException(String.format("Port is already in use by some other %s or Process. Please choose another port.", "virtual service"));
        } catch (Exception e) {
            throw new SvpException(e);
        }
    }

    @Override
    public boolean canStart(Virt virt) {
        return virt instanceof JdbcVirt;
    }

    @Override
    public synchronized void doStop(JdbcVirtRunner virtRunner) throws SvpException {
        // The map entry is removed only after onStop returns, so if onStop throws, the runner
        // stays in the map.
        int port = virtRunner.getVirt().getPort();
        virtRunner.onStop();
        runnersByPort.remove(port);
    }

    @Override
    protected SvpOnVirtStartMessage<JdbcVirtRunner> createVirtStartMessage(JdbcVirtRunner runner) {
        return new SvpOnJdbcVirtStartMessage(runner);
    }

    @Override
    protected SvpOnVirtStopMessage<JdbcVirtRunner> createVirtStopMessage(JdbcVirtRunner runner) {
        return new SvpOnJdbcVirtStopMessage(runner);
    }

    @Override
    public void shutDown() {
        // ConcurrentHashMap iteration is weakly consistent, so doStop removing entries during this
        // loop does not throw ConcurrentModificationException.
        for (JdbcVirtRunner virtRunner : runnersByPort.values()) {
            try {
                doStop(virtRunner);
            } catch (SvpException e) {
                LOG.warn("Failed to stop the {} {}", "virtual service", virtRunner.getVirt().getName(), e);
            }
        }
    }
}
