package com.welvitro.ready.apis;

/**
 * The APIs module of the desktop. It needs no licence; the desktop falls back to it when a licensed
 * module cannot be shown.
 */
public final class ApisModule {
    public static final String ID = "apis";

    private ApisModule() {
    }
}
