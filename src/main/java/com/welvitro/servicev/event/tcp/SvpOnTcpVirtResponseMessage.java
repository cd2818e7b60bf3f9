/*
 * Response event for a TCP virt runner. The exchange and assertion results are taken from the mock
 * result when the message is built, and the exchange doubles as the message container.
 */
package com.welvitro.servicev.event.tcp;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.welvitro.servicev.core.engine.impl.tcp.TcpVirtRunner;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResult;
import com.welvitro.servicev.event.SvpOnResponseMessage;

import java.util.List;

public class SvpOnTcpVirtResponseMessage extends SvpOnResponseMessage<TcpVirtRunner> {

    private final MockResultMessageExchange messageExchange;

    private final List<VirtAssertionResult> virtAssertionResults;

    public SvpOnTcpVirtResponseMessage(TcpVirtRunner virtRunner, TcpMockResult result) {
        // Unlike JMS, the mock result is not asked; a response is always reported.
        super(virtRunner, true);
        messageExchange = result.getMessageExchange();
        virtAssertionResults = result.getAssertionResults();
    }

    @Override
    public MockResultMessageExchange getMessageExchange() {
        return messageExchange;
    }

    @Override
    public List<? extends VirtAssertionResult> getVirtAssertionResults() {
        return virtAssertionResults;
    }

    /**
     * The same exchange object that getMessageExchange returns.
     */
    @Override
    public MessageContainer getMessageContainer() {
        return messageExchange;
    }
}
