/*
 * Tracks one started HTTP virt: its properties, transaction log, assertion summary, request and
 * response counts, running flag and last start time. onStart registers it on the event bus and
 * starts the virt and its log. After that, its handlers see bus messages and act only on those
 * naming this runner. Request and response messages feed the counters and summary, while start and
 * stop messages set the flag and start time. The runner is also the virt's context.
 */
package com.welvitro.servicev.model.http.impl;

import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.impl.MutableAssertionSummaryContainer;
import com.welvitro.servicev.core.model.impl.ObservableMutableAssertionSummaryContainer;
import com.welvitro.servicev.event.http.SvpOnHttpRequestMessage;
import com.welvitro.servicev.event.http.SvpOnHttpResponseMessage;
import com.welvitro.servicev.event.http.SvpOnHttpVirtStartMessage;
import com.welvitro.servicev.event.http.SvpOnHttpVirtStopMessage;
import com.welvitro.servicev.model.http.HttpVirt;
import com.welvitro.servicev.model.http.HttpVirtResponse;

import java.util.List;

import net.engio.mbassy.listener.Handler;

public class HttpVirtRunner implements VirtContext, VirtRunner {

	private HttpVirt httpVirt;

	private StringToObjectMap properties = new StringToObjectMap();

	private final HttpVirtTransactionLog transactionLog;

	private MutableAssertionSummaryContainer virtAssertionsSummary = new ObservableMutableAssertionSummaryContainer();

	private boolean isRunning;

	private long lastStartedTime = 0;
	/**
	 * Volatile so readers see current counts without locking; increments still take the runner's
	 * lock, since ++ on a volatile field is not atomic.
	 */
	private volatile long requestCounter = 0;
	private volatile long responseCounter = 0;
	private final ReadyApiEventBus eventBus;

	public HttpVirtRunner(HttpVirt httpVirt, ReadyApiEventBus eventBus) {
		this.eventBus = eventBus;
		this.httpVirt = httpVirt;
		isRunning = false;
		this.transactionLog = new HttpVirtTransactionLog(this, eventBus);
	}

	@Override
	public HttpVirt getVirt() {
		return httpVirt;
	}

	public VirtContext getVirtContext() {
		return this;
	}

	@Override
	public HttpVirtTransactionLog getTransactionLog() {
		return transactionLog;
	}

	@Override
	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public long getLastStartedTime() {
		return lastStartedTime;
	}

	@Override
	public long getResponseCounter() {
		return responseCounter;
	}

	public AssertionSummaryContainer getVirtAssertionsSummary() {
		return virtAssertionsSummary;
	}

	@Override
	public long getRequestCounter() {
		return requestCounter;
	}

	@Override
	public Object getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public String[] getPropertyNames() {
		// Returns a snapshot array, so later property changes do not alter it.
		return properties.keySet().toArray(new String[properties.size()]);
	}

	@Handler
	public void handleVirtResponse(final SvpOnHttpResponseMessage message) {
		// Runners share the bus, so each handler compares the message's runner by identity and
		// ignores messages for others.
		if (!isMessageForMe(message.getVirtRunner())) {
			return;
		}
		String name = httpVirt.getName();

		List<VirtAssertionResult> assertionResults = ((HttpVirtResponse) message
				.getVirtResponse()).getAssertionResults();
		// Assertion results are filed under the virt's current name.
		virtAssertionsSummary.addAssertionResults(name, assertionResults);
		synchronized (this) {
			responseCounter++;
		}
	}

	@Handler
	public void handleVirtRequest(final SvpOnHttpRequestMessage message) {
		if (!isMessageForMe(message.getVirtRunner())) {
			return;
		}
		synchronized (this) {
			requestCounter++;
		}
	}

	@Handler
	public void handleOnVirtStop(final SvpOnHttpVirtStopMessage message) {
		if (!isMessageForMe(message.getVirtRunner())) {
			return;
		}
		isRunning = false;
	}

	@Handler
	public void handleOnVirtStart(final SvpOnHttpVirtStartMessage message) {
		if (!isMessageForMe(message.getVirtRunner())) {
			return;
		}
		isRunning = true;
		// Wall-clock milliseconds, stamped when this runner's start message arrives; the value
		// stays 0 until then.
		lastStartedTime = System.currentTimeMillis();
	}

	private final boolean isMessageForMe(VirtRunner runner) {
		if (runner == this) {
			return true;
		}
		return false;
	}

	/**
	 * Bus registration comes first so the runner is listening before the virt and transaction log
	 * start; onStop likewise unregisters first.
	 */
	public void onStart() {
		eventBus.register(this);
		httpVirt.onStart(this);
		transactionLog.onStart();
	}

	public void onStop() {
		eventBus.unregister(this);
		httpVirt.onStop();
		transactionLog.onStop();
	}
}
