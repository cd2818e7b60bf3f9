/*
 * Abstract response message for HTTP virts that holds the assertion results given at construction.
 * Subclasses supply the message exchange, and getMessageContainer returns whatever
 * getMessageExchange gives.
 */
package com.welvitro.servicev.event.http;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;
import com.welvitro.servicev.event.SvpOnResponseMessage;

import java.util.List;

public abstract class SvpOnHttpResponseMessage extends SvpOnResponseMessage<HttpVirtRunner> {

    private final List<? extends VirtAssertionResult> assertionResults;

    public SvpOnHttpResponseMessage( HttpVirtRunner virtRunner, List<? extends VirtAssertionResult> assertionResults)
    {
        // The flag passed to the parent is fixed at true here, so no HTTP response message can set
        // it otherwise.
        super(virtRunner, true);
        this.assertionResults = assertionResults;
    }

    @Override
    public abstract MessageExchange getMessageExchange();

    @Override
    public List<? extends VirtAssertionResult> getVirtAssertionResults()
    {
        return assertionResults;
    }

    @Override
    public MessageExchange getMessageContainer()
    {
        return getMessageExchange();
    }
}
