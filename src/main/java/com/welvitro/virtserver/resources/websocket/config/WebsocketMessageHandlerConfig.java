/*
 * Registers the injected authentication handler in a static map keyed by message type, so a
 * handler can be looked up by a message's type string.
 */
package com.welvitro.virtserver.resources.websocket.config;

import com.welvitro.virtserver.resources.websocket.constants.WebsocketConstants;
import com.welvitro.virtserver.resources.websocket.handlers.WebsocketMessageHandler;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.HashMap;
import java.util.Map;

public class WebsocketMessageHandlerConfig{
    /**
     * Static and shared across instances; every construction puts again under the same key, so the
     * most recently injected handler is the one kept.
     */
    public final static Map<String, WebsocketMessageHandler> messageTypeToHandlerMap = new HashMap<>();

    @Inject
    WebsocketMessageHandlerConfig(@Named(WebsocketConstants.AUTHENTICATION)WebsocketMessageHandler authenticationMessageHandler){
        messageTypeToHandlerMap.put(WebsocketConstants.AUTHENTICATION, authenticationMessageHandler);
    }
}
