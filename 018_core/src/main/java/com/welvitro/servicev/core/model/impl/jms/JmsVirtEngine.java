/*
 * Runs JMS virts: starting builds a runner with its connection manager, calls the virt's onStart
 * and then sets up a consumer and producers for each mock operation. If setup fails, the
 * connection manager is released before the error leaves, and a missing class also triggers a hint
 * about the Hermes path. Stopping releases the connections and then notifies the runner. Services
 * that carry a license and fail its check cannot start.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.model.Licensed;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.impl.AbstractVirtEngine;
import com.welvitro.servicev.core.engine.impl.jms.JmsVirt;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;
import com.welvitro.servicev.event.jms.SvpOnJmsVirtStartMessage;
import com.welvitro.servicev.event.jms.SvpOnJmsVirtStopMessage;

import java.util.List;

@ReadyApiEventHandler
public class JmsVirtEngine extends AbstractVirtEngine<JmsVirt, JmsVirtRunner> {

    @Inject
    public JmsVirtEngine(VirtEngineLicense jmsVirtLicense, ReadyApiEventBus eventBus) {
        super(jmsVirtLicense, eventBus);
    }

    @Override
    public JmsVirtRunner doStart(JmsVirt virt) throws SvpException {
        JmsVirtRunner jmsVirtRunner = new JmsVirtRunner(virt, eventBus, this);
        JmsConnectionManager connectionManager = jmsVirtRunner.getConnections();
        List jmsMockOperations = virt.getGenericMockService().getMockOperationList();
        // The virt is told about its runner before any consumer or producer is initialized.
        virt.onStart(jmsVirtRunner);
        boolean initialized = false;
        try {
            // The raw operation list is cast without checks, so every element must be a
            // JmsMockOperation.
            for (JmsMockOperation jmsMockOperation : (List<JmsMockOperation>) jmsMockOperations) {
                jmsVirtRunner.initializeConsumer(jmsMockOperation, virt, connectionManager);
                jmsVirtRunner.initializeProducers(jmsMockOperation, connectionManager);
            }
            initialized = true;
        } catch (NoClassDefFoundError e) {
            JmsVirtRunner.showSetCorrectHermesPath(e);
            throw new SvpException("Unable to initialize JMS Virt Runner", e);
        } finally {
            if (!initialized) {
                connectionManager.release();
            }
        }
        return jmsVirtRunner;
    }

    @Override
    public boolean canStart(Virt virt) {
        // A mock service that implements Licensed and fails its license check makes the virt
        // unstartable, regardless of its type.
        if(virt.getGenericMockService() instanceof Licensed) {
            if(!((Licensed) virt.getGenericMockService()).isLicenseOk()) {
                return false;
            }
        }
        return virt instanceof JmsVirt;
    }

    @Override
    public void shutDown() {
        //Nothing to do here
    }

    @Override
    public void doStop(JmsVirtRunner jmsVirtRunner) throws SvpException {
        // Connections are released before the runner is notified of the stop.
        jmsVirtRunner.getConnections().release();
        jmsVirtRunner.onStop();
    }

    @Override
    protected SvpOnVirtStartMessage<JmsVirtRunner> createVirtStartMessage(JmsVirtRunner runner) {
        return new SvpOnJmsVirtStartMessage(runner);
    }

    @Override
    protected SvpOnVirtStopMessage<JmsVirtRunner> createVirtStopMessage(JmsVirtRunner runner) {
        return new SvpOnJmsVirtStopMessage(runner);
    }
}
