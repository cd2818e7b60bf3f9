package com.welvitro.servicev.view.virt.log;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.model.iface.MessageContainer;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockMessageExchange;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResponseView;
import com.welvitro.servicev.core.model.jdbc.JdbcMockRequestView;
import com.welvitro.servicev.core.model.jdbc.JdbcMockResultFacade;
import com.welvitro.servicev.view.ServiceVInspectorFactory;

import jakarta.inject.Provider;

/**
 * Rows of JDBC virts: the statement's SQL on the incoming side, the name of the response and what
 * it returns on the outgoing side; an exchange without a response is an error. The messages are
 * the exchanges of a local run or, from a VirtServer, their serialized copies, whose mock result
 * holds the request and response.
 */
public class JdbcVirtTransactionLogAdaptor implements VirtTransactionLogAdaptor {

    private final Provider<ServiceVInspectorFactory> inspectorFactory;

    public JdbcVirtTransactionLogAdaptor(Provider<ServiceVInspectorFactory> inspectorFactory) {
        this.inspectorFactory = inspectorFactory;
    }

    @Override
    public VirtTransactionLogEntry entryFrom(MessageContainer messageContainer) {
        MockResultMessageExchange exchange = (MockResultMessageExchange) messageContainer;
        JdbcMockResponseView response = responseOf(exchange);
        String outgoing = response == null ? exchange.getResponseContent()
                : HttpVirtTransactionLogAdaptor.join(response.getName(), exchange.getResponseContent());
        return new VirtTransactionLogEntry(exchange.getRequestContent(), outgoing, !exchange.hasResponse());
    }

    @Override
    public InspectorPanel getRequestInspector(MessageContainer messageContainer) {
        return inspectorFactory.get().createJdbcRequestInspector(requestOf((MockResultMessageExchange) messageContainer));
    }

    @Override
    public InspectorPanel getResponseInspector(MessageContainer messageContainer) {
        return inspectorFactory.get().createJdbcResponseInspector(responseOf((MockResultMessageExchange) messageContainer), true);
    }

    private static JdbcMockRequestView requestOf(MockResultMessageExchange exchange) {
        return exchange instanceof JdbcMockMessageExchange local ? local.getMockRequest()
                : ((JdbcMockResultFacade) exchange.getMockResult()).getMockRequestFacade();
    }

    private static JdbcMockResponseView responseOf(MockResultMessageExchange exchange) {
        return exchange instanceof JdbcMockMessageExchange local ? local.getMockResponse()
                : ((JdbcMockResultFacade) exchange.getMockResult()).getMockResponseFacade();
    }
}
