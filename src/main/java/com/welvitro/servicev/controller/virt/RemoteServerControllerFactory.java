package com.welvitro.servicev.controller.virt;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.server.proxy.SvpServerProxy;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

/**
 * One controller per VirtServer URL, so every view of a server shares its client and login.
 */
@Singleton
public class RemoteServerControllerFactory {

    private final SoapUIVirtFactory virtFactory;
    private final Map<String, RemoteServerController> controllers = new HashMap<>();

    @Inject
    public RemoteServerControllerFactory(SoapUIVirtFactory virtFactory) {
        this.virtFactory = virtFactory;
    }

    /**
     * The client asks the server for its login when made, so an unreachable server fails here.
     */
    public synchronized RemoteServerController getController(VirtServerItem server) throws GeneralSecurityException {
        RemoteServerController controller = controllers.get(server.getUrl());
        if (controller == null) {
            controller = new RemoteServerController(server, new SvpServerProxy(server.getUrl(), false), virtFactory);
            controllers.put(server.getUrl(), controller);
        }
        return controller;
    }
}
