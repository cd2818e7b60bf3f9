/*
 * Each controller is an anonymous VirtController that forwards start and stop to the engine or to
 * a RemoteServerController. It catches the exceptions those calls throw, so callers of start and
 * stop never see them. The local pair reports the exception object itself, while the remote pair
 * reports only its message. Local stop looks the runner up first, because the engine stops
 * runners, not virts.
 */
package com.welvitro.servicev.controller.virt;

import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.model.VirtController;

/**
 * Makes the controllers that start and stop a virt: a local one through the engine, a deployed
 * one through its VirtServer. Failures are shown to the user.
 */
public class VirtControllerFactory {

    private final SvpEngine engine;

    @Inject
    public VirtControllerFactory(SvpEngine engine) {
        this.engine = engine;
    }

    /**
     * The virt is read from the item on each start and stop, not when the controller is made.
     */
    public VirtController createController(LocalVirtItem<?> item) {
        return new VirtController() {
            @Override
            public void start() {
                try {
                    // The runner returned here is dropped; stop finds it again through
                    // getVirtRunner.
                    engine.start(item.getVirt());
                } catch (SvpException e) {
                    UISupport.showErrorMessage(e);
                }
            }

            @Override
            public void stop() {
                VirtRunner runner = engine.getVirtRunner(item.getVirt());
                try {
                    // With no runner allocated for the virt, stop does nothing and shows no error.
                    if (runner != null) {
                        engine.stop(runner);
                    }
                } catch (SvpException e) {
                    UISupport.showErrorMessage(e);
                }
            }
        };
    }

    public VirtController createController(RemoteVirtItem item, RemoteServerController server) {
        return new VirtController() {
            @Override
            public void start() {
                try {
                    server.start(item);
                } catch (RuntimeException e) {
                    UISupport.showErrorMessage(e.getMessage());
                }
            }

            @Override
            public void stop() {
                try {
                    server.stop(item);
                } catch (RuntimeException e) {
                    UISupport.showErrorMessage(e.getMessage());
                }
            }
        };
    }
}
