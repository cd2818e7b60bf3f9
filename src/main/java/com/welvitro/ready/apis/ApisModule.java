package com.welvitro.ready.apis;

import com.welvitro.ready.core.module.support.PrivateReadyApiModule;

/**
 * The APIs module of the desktop. It needs no licence; the desktop falls back to it when a licensed
 * module cannot be shown.
 */
public final class ApisModule extends PrivateReadyApiModule {
    public static final String ID = "apis";
    static final String NAME = "APIs";

    public ApisModule() {
        // Second in the module selector, after the start page.
        super(ID, NAME, 10, ApisModuleGui.class);
    }
}
