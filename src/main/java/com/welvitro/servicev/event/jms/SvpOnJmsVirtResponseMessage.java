/*
 * Wraps one JMS virt response for listeners. The constructor takes the message exchange and route
 * from the response's mock result and the assertion results from the response, so the getters
 * return those captured values. The superclass receives the runner and whether the mock result has
 * a response.
 */
package com.welvitro.servicev.event.jms;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.welvitro.servicev.core.model.impl.jms.JmsVirtResponse;
import com.welvitro.servicev.core.model.impl.jms.JmsVirtRunner;
import com.welvitro.servicev.core.model.impl.jms.MessageRoute;
import com.welvitro.servicev.event.SvpOnResponseMessage;

import java.util.List;

public class SvpOnJmsVirtResponseMessage extends SvpOnResponseMessage<JmsVirtRunner> {

    private final MessageExchange messageExchange;

    private final List<VirtAssertionResult> virtAssertionResults;

    private final MessageRoute messageRoute;

    public SvpOnJmsVirtResponseMessage(JmsVirtRunner virtRunner, JmsVirtResponse response) {
        // Whether a response exists comes from the mock result.
        super(virtRunner, response.getMockResult().hasResponse());
        messageExchange = response.getMockResult().getMessageExchange();
        messageRoute = response.getMockResult().getMessageRoute();
        virtAssertionResults = response.getAssertionResults();
    }

    @Override
    public MessageExchange getMessageExchange() {
        return messageExchange;
    }

    public MessageRoute getMessageRoute() {
        return messageRoute;
    }

    @Override
    public List<? extends VirtAssertionResult> getVirtAssertionResults() {
        return virtAssertionResults;
    }

    /**
     * Returns the same route as getMessageRoute, so the route acts as the message container.
     */
    @Override
    public MessageRoute getMessageContainer() {
        return messageRoute;
    }
}
