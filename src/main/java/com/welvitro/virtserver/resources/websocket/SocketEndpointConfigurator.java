package com.welvitro.virtserver.resources.websocket;

import com.welvitro.virtserver.VirtServer;

import jakarta.websocket.server.ServerEndpointConfig;

/**
 * configurator that creates endpoint instances through the injector so their dependencies get injected
 */
public class SocketEndpointConfigurator extends ServerEndpointConfig.Configurator {

    @Override
    public <T> T getEndpointInstance(Class<T> endpointClass) throws InstantiationException {
        return VirtServer.getInjector().getInstance(endpointClass);
    }
}
