package com.welvitro.servicev.view.virt.log;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.model.iface.MessageContainer;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockMessageExchange;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResultFacade;
import com.welvitro.servicev.view.ServiceVInspectorFactory;

import jakarta.inject.Provider;

/**
 * Rows of TCP virts: the bytes received, as hex, on the incoming side, the name of the response
 * and the bytes sent back on the outgoing side; an exchange without a response is an error. A
 * local run's request and response open in the TCP inspectors; the serialized copies a VirtServer
 * logs open in its read-only transaction inspector.
 */
public class TcpVirtTransactionLogAdaptor implements VirtTransactionLogAdaptor {

    private final Provider<ServiceVInspectorFactory> inspectorFactory;

    public TcpVirtTransactionLogAdaptor(Provider<ServiceVInspectorFactory> inspectorFactory) {
        this.inspectorFactory = inspectorFactory;
    }

    @Override
    public VirtTransactionLogEntry entryFrom(MessageContainer messageContainer) {
        MockResultMessageExchange exchange = (MockResultMessageExchange) messageContainer;
        String name = exchange instanceof TcpMockMessageExchange local ? local.getMockResponse().getName()
                : facadeOf(exchange).getMockResponseFacade().getName();
        String outgoing = HttpVirtTransactionLogAdaptor.join(name, exchange.getResponseContent());
        return new VirtTransactionLogEntry(exchange.getRequestContent(), outgoing, !exchange.hasResponse());
    }

    @Override
    public InspectorPanel getRequestInspector(MessageContainer messageContainer) {
        if (messageContainer instanceof TcpMockMessageExchange local) {
            return inspectorFactory.get().createTcpRequestInspector(local.getMockRequest(), false);
        }
        return inspectorFactory.get().createRemoteTransactionLogTcpInspector(facadeOf(messageContainer).getMockRequestFacade(), false);
    }

    @Override
    public InspectorPanel getResponseInspector(MessageContainer messageContainer) {
        if (messageContainer instanceof TcpMockMessageExchange local) {
            return inspectorFactory.get().createTcpResponseInspector(local.getMockResponse(), false);
        }
        return inspectorFactory.get().createRemoteTransactionLogTcpInspector(facadeOf(messageContainer).getMockResponseFacade(), true);
    }

    private static TcpMockResultFacade facadeOf(MessageContainer messageContainer) {
        return (TcpMockResultFacade) ((MockResultMessageExchange) messageContainer).getMockResult();
    }
}
