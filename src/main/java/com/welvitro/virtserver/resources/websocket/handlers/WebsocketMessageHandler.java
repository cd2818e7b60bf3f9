/*
 * Contract for handlers that act on one parsed websocket message map within its session.
 */
package com.welvitro.virtserver.resources.websocket.handlers;

import jakarta.websocket.Session;

import java.util.Map;

public interface WebsocketMessageHandler {
    void processMessage(Map<String, Object> items, Session session) throws Exception;
}
