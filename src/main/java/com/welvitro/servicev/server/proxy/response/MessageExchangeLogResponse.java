/*
 * One logged exchange read from the server, made only through its factories. success stores the
 * exchange and leaves notFound false. failure stores the message and the notFound flag but no
 * exchange, so getMessageExchange returns null there. The flag lets a caller treat an exchange the
 * server does not know apart from other failures.
 */
package com.welvitro.servicev.server.proxy.response;

import com.eviware.soapui.model.iface.MessageExchange;

/**
 * One logged request/response pair read back from the server; a failure says whether the
 * server did not know the exchange (404).
 */
public class MessageExchangeLogResponse extends SvpProxyResponse {

    private MessageExchange messageExchange;
    private boolean notFound;

    private MessageExchangeLogResponse(Response response, String errorMessage) {
        super(response, errorMessage);
    }

    public static MessageExchangeLogResponse success(MessageExchange messageExchange) {
        MessageExchangeLogResponse result = new MessageExchangeLogResponse(Response.SUCCESS, null);
        result.messageExchange = messageExchange;
        return result;
    }

    public static MessageExchangeLogResponse failure(String errorMessage, boolean notFound) {
        MessageExchangeLogResponse result = new MessageExchangeLogResponse(Response.FAILURE, errorMessage);
        result.notFound = notFound;
        return result;
    }

    public MessageExchange getMessageExchange() {
        return messageExchange;
    }

    public boolean isNotFound() {
        return notFound;
    }
}
