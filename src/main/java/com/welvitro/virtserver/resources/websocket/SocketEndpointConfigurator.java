package com.welvitro.virtserver.resources.websocket;

import com.welvitro.virtserver.VirtServer;

import jakarta.websocket.server.ServerEndpointConfig;

/**
 * configurator that creates endpoint instances through the injector so their dependencies get injected
 */
public class SocketEndpointConfigurator extends ServerEndpointConfig.Configurator {

    @Override
    public <T> T getEndpointInstance(Class<T> endpointClass) throws InstantiationException {
        // This unchecked cast is sound because the injector is asked for endpointClass itself.
        return (T) VirtServer.getInjector().getInstance(endpointClass);
    }
}
