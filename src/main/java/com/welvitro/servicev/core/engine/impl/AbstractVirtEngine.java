/*
 * Shared start and stop flow for a protocol engine. prepare enforces the licence limit on
 * concurrently running services before a subclass allocates a runner. run fires the runner's start
 * callbacks and then the protocol-specific doRun, and stops the runner if either fails. stop goes
 * through doStop and then posts a stop message built by the subclass.
 */
package com.welvitro.servicev.core.engine.impl;

import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.LicensedModule;
import com.welvitro.ready.license.RunMode;
import com.welvitro.servicev.core.engine.VirtEngine;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractVirtEngine<VirtType extends Virt, VirtRunnerType extends VirtRunner > implements VirtEngine<VirtType, VirtRunnerType> {
	/**
	 * Formatted with the mock service type and the noun "virtual service" by checkServiceVLicense.
	 */
	private static final String NO_LICENSE_FOUND = "You need a " + LicensedModule.ServiceV.getModernName() + " license to run %s %s.";
	
    protected final VirtEngineLicense engineLicense;
    protected final ReadyApiEventBus eventBus;

    protected AbstractVirtEngine(final VirtEngineLicense engineLicense, final ReadyApiEventBus eventBus) {
        this.engineLicense = engineLicense;
        this.eventBus = eventBus;
    }
    
    private static final Logger log = LoggerFactory.getLogger(AbstractVirtEngine.class);

    protected abstract VirtRunnerType allocate(final VirtType virt, boolean allowUserInteraction) throws SvpException;

    protected abstract void doRun(VirtRunnerType virtRunner) throws SvpException;

    protected abstract void doStop(VirtRunnerType virtRunner) throws SvpException;

    @Override
    public abstract boolean canStart(Virt virt);

    @Override
    public VirtRunnerType prepare(final VirtType virt, boolean allowUserInteraction) throws SvpException {
        // Checked before allocation, so no runner is created once the limit is reached.
        if(!engineLicense.shouldAllowStartVirt()) {
            log.info("License check for number of running virtual services exceeded. Currently running: " + engineLicense.getRunnersCount());
            throw new SvpException("Limit of concurrently running virtual services reached.");
        }
        
        return allocate(virt, allowUserInteraction);
    }
    
    @Override
    public VirtRunnerType prepare(final VirtType virt) throws SvpException {
        return prepare(virt, true);
    }

    @Override
    public void run(final VirtRunnerType virtRunner) throws SvpException {
        try {
            // Call "on start" callbacks, regardless of protocol.
            virtRunner.onStart();
            doRun(virtRunner);
        } catch (final Exception e) {
            // Stopping on failure undoes onStart, which registered the runner and marked the virt
            // running. The original exception is then rethrown, and it can only be an SvpException
            // or an unchecked one. If stop itself throws, that exception is thrown instead.
            stop(virtRunner);
            throw e;
        }
    }

    @Override
    public void postStartMessage(final VirtRunnerType runner){
        eventBus.post(createVirtStartMessage(runner));
    }

    protected abstract SvpOnVirtStartMessage<VirtRunnerType> createVirtStartMessage(final VirtRunnerType runner);
    protected abstract SvpOnVirtStopMessage<VirtRunnerType> createVirtStopMessage(final VirtRunnerType runner);

    @Override
    public final void stop(final VirtRunnerType runner) throws SvpException {
        // If doStop throws, no stop message is posted.
        doStop(runner);
        eventBus.post(createVirtStopMessage(runner));
    }

    protected void checkServiceVLicense(final AbstractVirt virt) throws SvpException {
    	// In the VIRT_SERVER run mode the ServiceV licence check is skipped entirely.
    	if(!RunMode.getActiveRunMode().equals(RunMode.VIRT_SERVER)) {
	        if (!engineLicense.isValidServiceVLicensePresent()) {
	            throw new SvpException(String.format(NO_LICENSE_FOUND, virt.getGenericMockService().getMockServiceType(), "virtual service"));
	        }
    	}
    }
}
