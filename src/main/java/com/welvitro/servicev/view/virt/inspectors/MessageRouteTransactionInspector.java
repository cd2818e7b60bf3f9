package com.welvitro.servicev.view.virt.inspectors;

import com.eviware.soapui.model.iface.MessageContainer;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResponse;
import com.welvitro.servicev.core.model.impl.jms.MessageRoute;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * One message route of a JMS virt's transaction log: the incoming message (its headers and body),
 * the message sent back and, when the virt answered with one of its responses, that response's
 * inspector. It opens on the request or on the reply, as asked.
 */
public class MessageRouteTransactionInspector extends SvpInspectorPanel {

    static final int REQUEST_TAB = 0;
    static final int RESPONSE_TAB = 1;

    private final MessageRoute route;
    private final boolean initiallyResponse;
    private final ServiceVInspectorFactory inspectorFactory;

    public MessageRouteTransactionInspector(MessageContainer route, boolean initiallyResponse, ServiceVInspectorFactory inspectorFactory) {
        super("Message Route", route);
        this.route = (MessageRoute) route;
        this.initiallyResponse = initiallyResponse;
        this.inspectorFactory = inspectorFactory;
    }

    @Override
    protected JComponent buildComponent() {
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Request", text(route.getRequestMetadata() + "\n\n" + content(route::getRequestContent, route.getIncomingMessage())));
        tabs.addTab("Response", text(content(route::getResponseContent, route.getOutgoingMessage())));
        JmsMockResponse response = route.getResponse();
        if (response != null) {
            tabs.addTab(response.getName(), inspectorFactory.createJmsResponseInspector(response).getComponent());
        }
        tabs.setSelectedIndex(initiallyResponse ? RESPONSE_TAB : REQUEST_TAB);
        return tabs;
    }

    /**
     * The body as text; a message with no text form is named by its class instead.
     */
    private static String content(Supplier<String> body, Object message) {
        try {
            return body.get();
        } catch (IllegalArgumentException e) {
            return message == null ? "" : "[" + message.getClass().getSimpleName() + " - no text content]";
        }
    }

    private static JComponent text(String text) {
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        return new JScrollPane(area);
    }
}
