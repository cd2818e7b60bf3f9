/*
 * Starts and stops TCP virtual services, keeping one runner per port in a concurrent map. allocate
 * checks the license and the port, builds a connection acceptor and a runner, and registers the
 * runner under the service port. doRun then starts the runner, and doStop stops it and drops it
 * from the map. shutDown stops every registered runner. When outside traffic is restricted, the
 * acceptor receives the machine's local addresses, which are read once at construction.
 */
package com.welvitro.servicev.core.model.impl.tcp;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.servicev.core.engine.impl.AbstractVirtEngine;
import com.welvitro.servicev.core.engine.impl.tcp.TcpVirtRunner;
import com.welvitro.servicev.core.engine.impl.tcp.TcpVirtualService;
import com.welvitro.servicev.core.engine.impl.tcp.handlers.TcpClientToVirtConnectionAcceptor;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.PortUtil;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.SvpPortException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;
import com.welvitro.servicev.event.tcp.SvpOnTcpVirtStartMessage;
import com.welvitro.servicev.event.tcp.SvpOnTcpVirtStopMessage;

import java.io.IOException;
import java.net.SocketException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class TcpVirtEngine extends AbstractVirtEngine<TcpVirtualService, TcpVirtRunner> {
    private static final Logger LOG = Logger.getLogger(TcpVirtEngine.class);
    /**
     * Keyed by service port, so a second allocation on the same port replaces the earlier runner
     * in the map.
     */
    private Map<Integer, TcpVirtRunner> runnersByPort = new ConcurrentHashMap<>();
    private final Set<String> localAddresses;
    private final boolean restrictOutsideTraffic;

    @Inject
    protected TcpVirtEngine(VirtEngineLicense engineLicense, ReadyApiEventBus eventBus,
                            MachineResourceService machineResourceService,
                            @Named("restrictOutsideTraffic") boolean restrictOutsideTraffic) throws SocketException {
        super(engineLicense, eventBus);
        this.restrictOutsideTraffic = restrictOutsideTraffic;
        // The addresses are read only here, so addresses that change later are not picked up.
        localAddresses = machineResourceService.getLocalHostsAddresses();
    }

    @Override
    public boolean canStart(Virt virt) {
        return virt instanceof TcpVirtualService;
    }

    @Override
    public void shutDown() {
        // doStop removes each runner from this map during the loop, and ConcurrentHashMap
        // iteration tolerates that without a ConcurrentModificationException. If one service fails
        // to stop, the failure is logged and the loop goes on to the rest.
        for (TcpVirtRunner virtRunner : runnersByPort.values()) {
            try {
                doStop(virtRunner);
            } catch (SvpException e) {
                LOG.warn("Failed to stop the virtual service " + virtRunner.getVirt().getName(), e);
            }
        }
    }

    @Override
    protected TcpVirtRunner allocate(TcpVirtualService tcpVirtualService, boolean allowUserInteraction) throws SvpException {
        checkServiceVLicense(tcpVirtualService);
        int port = tcpVirtualService.getPort();
        LOG.debug("Starting TCP virtual service on port: " + port);
        PortUtil.checkPort(port);
        try {
            // Empty means no address list is passed to the acceptor; otherwise the acceptor gets
            // the local host addresses.
            Optional<Set<String>> acceptedAddresses = restrictOutsideTraffic ? Optional.of(localAddresses) : Optional.empty();
            TcpClientToVirtConnectionAcceptor connectonAcceptor = new TcpClientToVirtConnectionAcceptor(tcpVirtualService, acceptedAddresses);
            TcpVirtRunner virtRunner = new TcpVirtRunner(tcpVirtualService, connectonAcceptor, eventBus);
            runnersByPort.put(port, virtRunner);
            return virtRunner;
        } catch (Exception e) {
            Logging.logError(e);
            throw new SvpException(e.getMessage());
        }
    }

    @Override
    protected void doRun(TcpVirtRunner virtRunner) throws SvpException {
        try {
            virtRunner.doRun();
        } catch (IOException e) {
            Logging.logError(e);
            // I/O failures while starting the runner surface as the port-specific exception type.
            throw new SvpPortException(e.getMessage());
        }
    }

    @Override
    protected void doStop(TcpVirtRunner runner) throws SvpException {
        // The port is read before onStop, and the map entry is removed only after the runner has
        // stopped.
        int port = runner.getVirt().getPort();
        runner.onStop();
        runnersByPort.remove(port);
    }

    @Override
    protected SvpOnVirtStartMessage<TcpVirtRunner> createVirtStartMessage(TcpVirtRunner runner) {
        return new SvpOnTcpVirtStartMessage(runner);
    }

    @Override
    protected SvpOnVirtStopMessage<TcpVirtRunner> createVirtStopMessage(TcpVirtRunner runner) {
        return new SvpOnTcpVirtStopMessage(runner);
    }

}
