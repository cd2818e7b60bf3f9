/*
 * Turns an HTTP MessageExchange into a transaction log row and builds its request and response
 * inspectors. entryFrom joins the endpoint and request body into the incoming text, and the status
 * and response body into the outgoing text. statusOf reads a status only from a
 * MockResultMessageExchange that has a mock result; otherwise it returns 0, which leaves the
 * status out. Each inspector method casts the container and passes the headers, the content and a
 * supplier of the matching message editor to MessageContentInspector.
 */
package com.welvitro.servicev.view.virt.log;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockResult;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.view.editor.SvpMessageExchangeRequestMessageEditor;
import com.welvitro.servicev.view.editor.SvpMessageExchangeResponseMessageEditor;

/**
 * Rows of HTTP (REST and SOAP) virts: the endpoint and body of the request on the incoming side,
 * the status and body of the response on the outgoing side. An exchange without a response or
 * with a status of 400 or more is an error.
 */
public class HttpVirtTransactionLogAdaptor implements VirtTransactionLogAdaptor {

    @Override
    public VirtTransactionLogEntry entryFrom(MessageContainer messageContainer) {
        MessageExchange exchange = (MessageExchange) messageContainer;
        int status = statusOf(exchange);
        String incoming = join(exchange.getEndpoint(), exchange.getRequestContent());
        String outgoing = join(status > 0 ? String.valueOf(status) : null, exchange.getResponseContent());
        // A status of 0 alone is not an error; only a missing response or a status of 400 or more
        // marks the row.
        return new VirtTransactionLogEntry(incoming, outgoing, !exchange.hasResponse() || status >= 400);
    }

    private static int statusOf(MessageExchange exchange) {
        if (exchange instanceof MockResultMessageExchange) {
            MockResult result = ((MockResultMessageExchange) exchange).getMockResult();
            if (result != null) {
                return result.getStatusCode();
            }
        }
        return 0;
    }

    /**
     * Examples: join("/orders", "{}") gives "/orders\n{}", join("200", "") gives "200", and
     * join(null, null) gives "".
     */
    static String join(String head, String body) {
        if (head == null || head.isEmpty()) {
            return body == null ? "" : body;
        }
        return body == null || body.isEmpty() ? head : head + "\n" + body;
    }

    @Override
    public InspectorPanel getRequestInspector(MessageContainer messageContainer) {
        MessageExchange exchange = (MessageExchange) messageContainer;
        // The editor is passed as a supplier, so it is created only when MessageContentInspector
        // asks for it.
        return new MessageContentInspector("Request", exchange, exchange.getRequestHeaders(), exchange.getRequestContent(),
                () -> new SvpMessageExchangeRequestMessageEditor(exchange));
    }

    @Override
    public InspectorPanel getResponseInspector(MessageContainer messageContainer) {
        MessageExchange exchange = (MessageExchange) messageContainer;
        return new MessageContentInspector("Response", exchange, exchange.getResponseHeaders(), exchange.getResponseContent(),
                () -> new SvpMessageExchangeResponseMessageEditor(exchange));
    }
}
