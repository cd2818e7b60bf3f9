package com.welvitro.servicev.view.virt.log;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResponse;
import com.welvitro.servicev.core.model.impl.jms.MessageRoute;
import com.welvitro.servicev.core.model.jms.JmsMockResultFacade;
import com.welvitro.servicev.core.model.jms.MessageWrapper;
import com.welvitro.servicev.view.ServiceVInspectorFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import jakarta.jms.Message;
import jakarta.inject.Provider;

/**
 * Rows of JMS virts: the endpoint and body of the incoming message, the name of the response and
 * the body of the message sent back; a message the virt answered with no response is an error.
 * A local run logs message routes, shown in the message route inspector; a VirtServer logs
 * serialized copies whose mock result holds the two messages, shown as headers and body.
 */
public class JmsVirtTransactionLogAdaptor implements VirtTransactionLogAdaptor {

    private final Provider<ServiceVInspectorFactory> inspectorFactory;

    public JmsVirtTransactionLogAdaptor(Provider<ServiceVInspectorFactory> inspectorFactory) {
        this.inspectorFactory = inspectorFactory;
    }

    @Override
    public VirtTransactionLogEntry entryFrom(MessageContainer messageContainer) {
        if (messageContainer instanceof MessageRoute route) {
            JMSEndpoint endpoint = route.getRequest().getVirtRequest().getMockOperation().getEndpoint();
            String incoming = HttpVirtTransactionLogAdaptor.join(endpoint == null ? null : endpoint.toString(),
                    content(route::getRequestContent, route.getIncomingMessage()));
            JmsMockResponse response = route.getResponse();
            String outgoing = response == null ? ""
                    : HttpVirtTransactionLogAdaptor.join(response.getName(), content(route::getResponseContent, route.getOutgoingMessage()));
            return new VirtTransactionLogEntry(incoming, outgoing, response == null);
        }
        MockResultMessageExchange exchange = (MockResultMessageExchange) messageContainer;
        JmsMockResultFacade result = (JmsMockResultFacade) exchange.getMockResult();
        String incoming = HttpVirtTransactionLogAdaptor.join(exchange.getEndpoint(), bodyOf(result.getMockRequestFacade().getMessage()));
        String name = result.getMockResponseFacade().getName();
        String outgoing = HttpVirtTransactionLogAdaptor.join(name, bodyOf(result.getMockResponseFacade().getMessage()));
        return new VirtTransactionLogEntry(incoming, outgoing, name == null);
    }

    @Override
    public InspectorPanel getRequestInspector(MessageContainer messageContainer) {
        if (messageContainer instanceof MessageRoute) {
            return inspectorFactory.get().createMessageRouteInspectorPanel(messageContainer, false);
        }
        return inspectorOf("Request", messageContainer, ((JmsMockResultFacade) ((MockResultMessageExchange) messageContainer)
                .getMockResult()).getMockRequestFacade().getMessage());
    }

    @Override
    public InspectorPanel getResponseInspector(MessageContainer messageContainer) {
        if (messageContainer instanceof MessageRoute) {
            return inspectorFactory.get().createMessageRouteInspectorPanel(messageContainer, true);
        }
        return inspectorOf("Response", messageContainer, ((JmsMockResultFacade) ((MockResultMessageExchange) messageContainer)
                .getMockResult()).getMockResponseFacade().getMessage());
    }

    /**
     * The message's JMS headers and then its properties, over its body; no message sent shows empty.
     */
    private static InspectorPanel inspectorOf(String label, MessageContainer source, MessageWrapper message) {
        Map<String, String> headers = new LinkedHashMap<>();
        if (message != null) {
            headers.putAll(message.getHeaders());
            headers.putAll(message.getProperties());
        }
        return new MessageContentInspector(label, source, new StringToStringsMap(headers), bodyOf(message));
    }

    private static String bodyOf(MessageWrapper message) {
        return message == null ? null : message.getBody();
    }

    /**
     * The body as text; a message with no text form is named by its type instead.
     */
    private static String content(Supplier<String> body, Message message) {
        if (message == null) {
            return null;
        }
        try {
            return body.get();
        } catch (IllegalArgumentException e) {
            return "[" + message.getClass().getSimpleName() + " - no text content]";
        }
    }
}
