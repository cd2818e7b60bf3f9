package com.welvitro.ready.starterpage;

/**
 * The start page of the desktop. It needs no licence.
 */
public final class StarterPageModule {
    public static final String STARTER_PAGE_MODULE_ID = "starterpage";

    private StarterPageModule() {
    }
}
