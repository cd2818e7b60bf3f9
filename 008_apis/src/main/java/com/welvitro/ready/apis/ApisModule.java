package com.welvitro.ready.apis;

import com.welvitro.ready.core.module.support.PrivateReadyApiModule;

/**
 * The APIs module of the desktop. It needs no licence; the desktop falls back to it when a licensed
 * module cannot be shown.
 */
public final class ApisModule extends PrivateReadyApiModule {
    public static final String ID = "apis";
    public static final String NAME = "APIs";
    public static final int MENU_POSITION = 1;

    public ApisModule() {
        super(ID, NAME, MENU_POSITION, ApisModuleGui.class);
    }
}
