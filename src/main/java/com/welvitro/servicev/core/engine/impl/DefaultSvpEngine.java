/*
 * Central registry that starts and stops virtual services by choosing a protocol engine and
 * tracking the live runner for each virt ID. start is prepare followed by run. prepare reuses a
 * running runner, or asks the first engine whose canStart accepts the virt to allocate one and
 * records it; run starts the runner and posts the start message once the virt reports running.
 * stop removes the record and lets the owning engine stop the runner, and closing a project stops
 * all of that project's runners through the event handler. Start and stop times go to the shared
 * transaction log collector.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.ProjectRemovedMessage;
import com.eviware.soapui.support.factory.SoapUIFactoryRegistry;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.VirtEngine;
import com.welvitro.servicev.core.engine.VirtEngineFactory;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.concurrent.GuardedBy;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
@SuppressWarnings({"rawtypes", "unchecked"})
public class DefaultSvpEngine implements SvpEngine {
    static Logger log = LoggerFactory.getLogger(DefaultSvpEngine.class);

    // Order matters: engines are tried in insertion order, the injected ones first and then those
    // built by registered factories.
    @GuardedBy("virtEngines")
    private final List<VirtEngine> virtEngines = new ArrayList<>();
    // Keyed by virt ID. An entry is added on prepare, possibly before the runner is running, and
    // removed on stop.
    protected final Map<String, VirtRunningData> virtRunners = new ConcurrentHashMap<>();
    private final ReadyApiEventBus eventBus;
    VirtTransactionLogCollector collector = VirtTransactionLogCollector.getInstance();

    protected static class VirtRunningData {
        public final VirtRunner runner;
        public final VirtEngine engine;

        private VirtRunningData(VirtRunner runner, VirtEngine engine) {
            this.runner = runner;
            this.engine = engine;
        }
    }

    @Inject
    public DefaultSvpEngine(final ReadyApiEventBus eventBus, SoapUIFactoryRegistry factoryRegistry, final Set<VirtEngine> virtEngines) {
        this.eventBus = eventBus;
        for (VirtEngine engine : virtEngines) {
            addProtocolEngine(engine);
        }
        for (VirtEngineFactory engineFactory : factoryRegistry.getFactories(VirtEngineFactory.class)) {
            addProtocolEngine(engineFactory.buildProtocolEngine());
        }
    }

    public void addProtocolEngine(VirtEngine protocolEngine) {
        synchronized (virtEngines) {
            virtEngines.add(protocolEngine);
        }
    }

    @Handler
    public void handleProjectRemovedMessage(final ProjectRemovedMessage projectRemovedMessage) {
        // stop all virtRunners for this project
        synchronized (virtRunners) {
            // Iterates over a copy because stop removes entries from the map being walked.
            for (VirtRunningData virtRunningData : new ArrayList<>(virtRunners.values())) {
                try {
                    // Projects are matched by identity; a failure to stop one runner is logged and
                    // the loop continues with the rest.
                    if (virtRunningData.runner.getVirt().getGenericMockService().getProject() == projectRemovedMessage.getProject()) {
                        stop(virtRunningData.runner);
                    }
                } catch (SvpException e) {
                    log.error("Error stopping the virtual service on project close", e);
                }
            }
        }
    }

    @Override
    public VirtRunner start(final Virt virt) throws SvpException {
        return start(virt, true);
    }
    
    @Override
    public VirtRunner start(final Virt virt, boolean allowUserInteraction) throws SvpException {
        final VirtRunner virtRunner = prepare(virt, allowUserInteraction);
        
        run(virtRunner);
        
        return virtRunner;
    }
    
    @Override
    public VirtRunner prepare(final Virt virt) throws SvpException {
        return prepare( virt, true);
    }

    @Override
    public VirtRunner prepare(final Virt virt, boolean allowUserInteraction) throws SvpException {
        synchronized (virtRunners) {
            final VirtRunningData data = virtRunners.get(virt.getVirtID());
            // A running runner is returned as is; a recorded runner that is not running is
            // replaced by a fresh one from an engine.
            if (data != null && data.runner.isRunning()) {
                return data.runner;
            }

            final VirtEngine virtEngine = findFirstEngineThatCanStart(virt);
            if (virtEngine == null) {
                // Reached when no engine's canStart accepts the virt, which is reported as the
                // running limit.
                throw new SvpException("Limit of concurrently running virtual services reached.");
            }

            final VirtRunner virtRunner = virtEngine.prepare(virt, allowUserInteraction);
            virtRunners.put(virt.getVirtID(), new VirtRunningData(virtRunner, virtEngine));
            collector.setStartTime(virt.getVirtID(), System.currentTimeMillis());
            
            return virtRunner;
        }
    }
    
    public void run(final VirtRunner virtRunner) throws SvpException {
    	// The engine is looked up again through canStart rather than taken from the stored record,
    	// so it comes from the current engine list.
    	final VirtEngine virtEngine = findFirstEngineThatCanStart(virtRunner.getVirt());
    	virtEngine.run(virtRunner);
        // The start message, which sets the runner's last started time, is posted only if the virt
        // is running after the engine's run.
        if (virtRunner.getVirt().isRunning()) {
            virtEngine.postStartMessage(virtRunner);
        }
    }

    private VirtEngine findFirstEngineThatCanStart(final Virt virt) {
        synchronized (virtEngines) {
            for (final VirtEngine virtEngine : virtEngines) {
                if (virtEngine.canStart(virt)) {
                    return virtEngine;
                }
            }
            return null;
        }
    }

    @Override
    public void stop(final VirtRunner runner) throws SvpException {
        // Removed before the engine stops the runner, so the entry is gone even when stopping
        // throws.
        final VirtRunningData data = virtRunners.remove(runner.getVirt().getVirtID());
        if (data == null) {
            log.warn("Tried to stop the virtual service but it was not running");
            return;
        }

        data.engine.stop(data.runner);
        collector.setStopTime(runner.getVirt().getVirtID(), System.currentTimeMillis());
    }

    @Override
    public VirtRunner getVirtRunner(Virt virt) {
        // A null virt, a blank ID or a missing record all give null.
        if (virtRunners != null && virt != null && !StringUtils.isBlank(virt.getVirtID())) {
            VirtRunningData result = virtRunners.get(virt.getVirtID());
            if (result != null) {
                return result.runner;
            }
        }
        return null;
    }
    
    @Override
    public void subscribe(final Object listener) {
        eventBus.register(listener);
    }

    @Override
    public void unsubscribe(final Object listener) {
        eventBus.unregister(listener);
    }
}
