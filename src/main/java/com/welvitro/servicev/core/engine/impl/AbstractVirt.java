/*
 * Base for a virtual service that wraps a mock service and decides, for each request, whether to
 * answer normally or with a configured error. Name, ID, auto-start and constraints are all read
 * from the wrapped mock service. dispatch stores the mock run context on the runner's context,
 * then chooses regularDispatch or errorDispatch from the error window in the constraints and the
 * time since the runner last started. onStart and onStop are called by the runner; they record it,
 * flip the running flag, post a status event and run the mock service's start or stop script.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.ready.virt.constraints.error.VirtError;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.core.model.VirtRequest;
import com.welvitro.servicev.core.model.VirtResponse;
import com.welvitro.servicev.event.VirtStatusChangedMessage;

import javax.annotation.Nullable;

import org.slf4j.Logger;

public abstract class AbstractVirt<VirtRunnerType extends VirtRunner, MockServiceType extends GenericMockService, Response extends VirtResponse, Req extends VirtRequest> implements Virt<VirtRunnerType, Req> {
    private static final MessageSupport messages = MessageSupport.getMessages(AbstractVirt.class);

    private final Logger log;
    protected final MockServiceType mockService;
    protected final ListenerRegistry listenerRegistry;
    /**
     * Set by onStart; it is null until the first start and is kept after onStop.
     */
    protected VirtRunnerType virtRunner;

    protected abstract MockRunner getMockRunner();

    /**
     * Written only through setRunning, so every change also posts a status event.
     */
    private boolean isRunning;

    protected AbstractVirt(final MockServiceType mockService, final ListenerRegistry listenerRegistry, final Logger log) {
        this.mockService = mockService;
        this.listenerRegistry = listenerRegistry;
        this.log = log;
    }

    public MockServiceType getGenericMockService() {
        return mockService;
    }

    @Override
    public String getName() {
        return mockService.getName();
    }

    @Override
    public String getDescription() {
        return mockService.getDescription();
    }

    @Override
    public String getVirtID() {
        return mockService.getId();
    }

    @Override
    public boolean getAutoStart() {
        return getGenericMockService().getAutoStart();
    }

    @Override
    public void setAutoStart(final boolean autoStartValue) {
        getGenericMockService().setAutoStart(autoStartValue);
    }

    @Override
    public VirtConstraints getConstraints() {
        return mockService.getConstraints();
    }

    /**
     * Sleeps for latency plus minimum application delay, in milliseconds. If the sum is zero or
     * negative, it returns at once. An interrupt ends the wait early, is printed, and the thread's
     * interrupt status is restored.
     */
    public void simulateDelay() {
        final long millis = getConstraints().getLatency() + getConstraints().getMinApplicationDelay();
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (final InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    protected abstract WsdlMockRunContext getMockRunContext();

    protected abstract Response errorDispatch(final VirtContext virtContext, final Req request) throws Exception;

    protected abstract Response regularDispatch(final Req request) throws VirtDispatchException;

    /**
     * Hook that lets a subclass skip the error-window check for some errors; returning false
     * forces regular dispatch.
     */
    protected boolean shouldCheckVirtError(final VirtError virtError) {
        return true;
    }

    /**
     * Without ServiceV access, answers are always regular. Otherwise an error is returned while
     * the whole seconds since the runner's last start lie in [start, start + duration], or from
     * start onward when the error is endless. A negative start or duration turns the window off.
     * Example: start 10 and duration 5 give errors for running times 10 through 15.
     */
    private boolean shouldDispatchRegularMessage(final VirtContext virtContext) {
        if (!LicenseCheckUtils.userHasAccessToServiceV()) {
            return true;
        }
        final VirtError virtError = getConstraints().getVirtError();
        if (shouldCheckVirtError(virtError)) {
            if (virtError.getStartTime() >= 0 && virtError.getDuration() >= 0) {
                // The context must be a VirtRunner, because its last started time is read through
                // this cast; elapsed milliseconds are truncated to whole seconds.
                final int runningTime = (int) ((System.currentTimeMillis() - ((VirtRunner) virtContext).getLastStartedTime()) / 1000);
                final int endTime = virtError.getStartTime() + virtError.getDuration();
                if (runningTime >= virtError.getStartTime() && (runningTime <= endTime || virtError.getEndless())) {
                    log.debug("Dispatching error result");
                    return false;
                }
            }
        }
        return true;
    }

    @Nullable
    @Override
    public final Response dispatch(final VirtContext virtContext, final Req request) throws VirtDispatchException{
        // Stored before either path runs, so dispatch code can read the run context from the
        // VirtContext under this key.
        virtContext.setProperty("MockRunContext", getMockRunContext());
        Response result;
        if (shouldDispatchRegularMessage(virtContext)) {
            result = regularDispatch(request);
        } else {
            try {
                result = errorDispatch(virtContext, request);
            } catch (final Exception e) {
                throw new VirtDispatchException(e);
            }
        }
        return result;
    }

    @Override
    public VirtRunnerType getVirtRunner() {
        return virtRunner;
    }

    @Override
    public void onStart(final VirtRunnerType virtRunner) {
        this.virtRunner = virtRunner;
        // The flag and status event come before the start script, so listeners see the service as
        // started even if the script then fails.
        setRunning(true);
        mockService.setRunning();
        try {
            getGenericMockService().runStartScript((WsdlMockRunContext) getMockRunner().getMockContext(), getMockRunner());
        } catch (final Exception e) {
            Logging.logError(e, messages.get("AbstractVirt.onStartVirt.Error", "virtual service", getGenericMockService().getName()));
        }
    }

	@Override
	public boolean isRunning() {
		return isRunning;
	}
	
    @Override
    public void onStop() {
    	// Mirrors onStart: state is cleared and the stopped event is posted before the stop script
    	// runs, and script errors are only logged.
    	setRunning(false);
        mockService.resetExecutionState();
        
        try {
            getGenericMockService().runStopScript((WsdlMockRunContext) getMockRunner().getMockContext(), getMockRunner());
        } catch (final Exception e) {
            Logging.logError(e, messages.get("AbstractVirt.onStopVirt.Error", "virtual service", getGenericMockService().getName()));
        }
    }
    
    private void setRunning(boolean isRunning) {
    	this.isRunning = isRunning;
    	// Posted on every call, even when the value is unchanged.
    	EventBus.getEventBus().post(isRunning ? VirtStatusChangedMessage.started(getVirtID()) : VirtStatusChangedMessage.stopped(getVirtID()) );
	}
}
