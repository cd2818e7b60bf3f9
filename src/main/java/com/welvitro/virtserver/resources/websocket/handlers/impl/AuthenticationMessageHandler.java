/*
 * Reads the token and client from a parsed socket message and passes both to the handshake filter.
 * When the check succeeds, it registers the session with the socket endpoint. When it fails, it
 * only logs, and the connection stays open but receives no broadcasts.
 */
package com.welvitro.virtserver.resources.websocket.handlers.impl;

import com.google.inject.Inject;
import com.welvitro.virtserver.HandshakeFilter;
import com.welvitro.virtserver.resources.websocket.SocketServerEndpoint;
import com.welvitro.virtserver.resources.websocket.handlers.WebsocketMessageHandler;

import jakarta.websocket.Session;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles {"type":"authentication","token":...,"client":...}: a session whose token passes the
 * same check as the socket handshake is added to the sessions that receive the broadcasts.
 */
public class AuthenticationMessageHandler implements WebsocketMessageHandler {
    private static final Logger LOG = LoggerFactory.getLogger(AuthenticationMessageHandler.class);

    private final HandshakeFilter handshakeFilter;
    /**
     * The endpoint keeps its session map static, so registering through this injected instance
     * reaches the broadcasts of every endpoint instance.
     */
    private final SocketServerEndpoint socketServerEndpoint;

    @Inject
    public AuthenticationMessageHandler(HandshakeFilter handshakeFilter, SocketServerEndpoint socketServerEndpoint) {
        this.handshakeFilter = handshakeFilter;
        this.socketServerEndpoint = socketServerEndpoint;
    }

    @Override
    public void processMessage(Map<String, Object> items, Session session) throws Exception {
        // Values that are not strings are turned into text, so a number 42 becomes "42"; a missing
        // or null entry passes null to the check.
        String token = items.get("token") != null ? String.valueOf(items.get("token")) : null;
        String client = items.get("client") != null ? String.valueOf(items.get("client")) : null;
        if (handshakeFilter.validateSocketToken(token, client)) {
            // Sessions are keyed by id, so a session that authenticates twice replaces its entry
            // instead of adding a second one.
            socketServerEndpoint.addSession(session);
            LOG.debug("Session {} authenticated", session.getId());
        } else {
            LOG.warn("Authentication of session {} failed", session.getId());
        }
    }
}
