/*
 * Records the traffic of one HTTP virt as it runs: for each response event on the bus that belongs
 * to this runner, it logs the message exchange as a transaction and adds the event's assertion
 * results to the summary under the virt's name. Stopping the runner also clears idle cached HTTP
 * clients.
 */
package com.welvitro.servicev.core.model.http.impl;

import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.impl.AbstractVirtRunner;
import com.welvitro.servicev.core.engine.impl.VirtTransactionLog;
import com.welvitro.servicev.core.model.http.HttpVirt;
import com.welvitro.servicev.event.http.SvpOnHttpResponseMessage;

import java.util.Collections;
import java.util.List;

import net.engio.mbassy.listener.Handler;

@ReadyApiEventHandler
public class HttpVirtRunner extends AbstractVirtRunner<HttpVirt, MessageExchange> {

    public HttpVirtRunner(HttpVirt httpVirt, ReadyApiEventBus eventBus) {
        super(httpVirt, eventBus);
        // The transaction log is built with this runner and the same event bus the base class
        // receives.
        transactionLog = new VirtTransactionLog<>(this, eventBus);
    }

    @Handler
    public void handleHttpVirtResponse(SvpOnHttpResponseMessage httpVirtResponseMessage) {
        // The bus can deliver response events for other runners, so only events addressed to this
        // runner are recorded.
        if (isMessageForMe(httpVirtResponseMessage.getVirtRunner())) {
            MessageExchange message = httpVirtResponseMessage.getMessageExchange();
            // addTransaction takes a list, so the single exchange is wrapped in a one-element
            // list.
            transactionLog.addTransaction(Collections.singletonList(message));
            String virtName = virt.getName();
            List<? extends VirtAssertionResult> assertionResults = httpVirtResponseMessage.getVirtAssertionResults();
            virtAssertionsSummary.addAssertionResults(virtName, assertionResults);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after the base stop logic, then drops idle clients held by the HTTP client support.
        HttpClientSupport.clearIdleCashedClients();
    }
}
