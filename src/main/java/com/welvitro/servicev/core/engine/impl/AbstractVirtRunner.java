/*
 * Base runner that serves both as the handle for a started virtual service and as the VirtContext
 * passed to its dispatch calls. Between onStart and onStop it is registered on the event bus.
 * There its handlers count requests and responses and record the start time, reacting only to
 * messages whose runner is this exact instance. onStart and onStop forward to the virt and then to
 * the transaction log, if a subclass has set one.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.TransactionLog;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.impl.MutableAssertionSummaryContainer;
import com.welvitro.servicev.core.model.impl.ObservableMutableAssertionSummaryContainer;
import com.welvitro.servicev.event.SvpOnRequestMessage;
import com.welvitro.servicev.event.SvpOnResponseMessage;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

import net.engio.mbassy.listener.Handler;

public abstract class AbstractVirtRunner<VirtType extends Virt, ExchangeType extends MessageContainer> implements VirtRunner, VirtContext {
    /**
     * Per-runner property bag exposed through VirtContext; AbstractVirt.dispatch stores the mock
     * run context here.
     */
    private StringToObjectMap properties = new StringToObjectMap();
    protected MutableAssertionSummaryContainer virtAssertionsSummary = new ObservableMutableAssertionSummaryContainer();
    protected final VirtType virt;
    protected TransactionLog<ExchangeType> transactionLog;
    /**
     * Stays 0 until a start message for this runner is handled; AbstractVirt measures its error
     * window from this value.
     */
    private long lastStartedTime = 0;

    /**
     * These counters are incremented only by the bus handlers below, and nothing in this class
     * resets them.
     */
    private long requestCounter = 0;
    private long responseCounter = 0;
    private final ReadyApiEventBus eventBus;

    public AbstractVirtRunner(VirtType virt, final ReadyApiEventBus eventBus) {
        this.eventBus = eventBus;
        this.virt = virt;
    }

    protected ReadyApiEventBus getEventBus() {
        return eventBus;
    }

    @Override
    public VirtType getVirt() {
        return virt;
    }

    @Override
    public VirtContext getVirtContext() {
        return this;
    }

    public TransactionLog<ExchangeType> getTransactionLog() {
        return transactionLog;
    }

    @Override
    public boolean isRunning() {
        // Running state is owned by the virt, not by the runner.
        return virt.isRunning();
    }

    @Override
    public long getLastStartedTime() {
        return lastStartedTime;
    }

    @Override
    public long getResponseCounter() {
        return responseCounter;
    }

    @Override
    public AssertionSummaryContainer getVirtAssertionsSummary() {
        return virtAssertionsSummary;
    }

    @Override
    public long getRequestCounter() {
        return requestCounter;
    }

    @Override
    public Object getProperty(final String name) {
        return properties.get(name);
    }

    @Override
    public void setProperty(final String name, final Object value) {
        properties.put(name, value);
    }

    @Override
    public String[] getPropertyNames() {
        // Returns a snapshot array; later property changes do not alter it.
        return properties.keySet().toArray(new String[properties.size()]);
    }
    
    @Handler
    public void handleVirtResponse(final SvpOnResponseMessage httpVirtResponseMessage) {
        if (!isMessageForMe(httpVirtResponseMessage.getVirtRunner())) {
            return;
        }
        responseCounter++;
    }

    @Handler
    public void handleVirtRequest(final SvpOnRequestMessage httpOnRequestMessage) {
        if (!isMessageForMe(httpOnRequestMessage.getVirtRunner())) {
            return;
        }
        requestCounter++;
    }

    @Handler
    public void handleOnVirtStop(SvpOnVirtStopMessage onVirtStopMessage) {
        if (!isMessageForMe(onVirtStopMessage.getVirtRunner())) {
            return;
        }
    }
    
    /**
     * The priority orders this handler against other handlers of the same message.
     */
    @Handler(priority = 42)
    public void handleOnVirtStart(SvpOnVirtStartMessage onVirtStartMessage) {
        if (!isMessageForMe(onVirtStartMessage.getVirtRunner())) {
            return;
        }
        // Wall-clock milliseconds at the moment the start message is handled, not when onStart
        // ran.
        lastStartedTime = System.currentTimeMillis();
    }   

    protected final boolean isMessageForMe(final VirtRunner virtRunner) {
        // Identity comparison, so an equal but distinct runner is not matched.
        if (virtRunner == this) {
            return true;
        }

        return false;
    }
    
    @Override
	public void onStart() {
    	// Registered before the virt starts, so this runner is listening when its own start
    	// message is posted.
    	getEventBus().register(this);
    	virt.onStart(this);
    	if(transactionLog!=null){
    		transactionLog.onStart();
    	}
	}


	@Override
	public void onStop() {
		// Unregistered first, so the counters stop changing once stopping begins.
		getEventBus().unregister(this);
		virt.onStop();
		if(transactionLog!=null){
    		transactionLog.onStop();
    	}
	}

}
