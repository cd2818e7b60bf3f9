package com.welvitro.ready.functional;

import com.welvitro.ready.core.module.ModuleType;

/**
 * The functional-testing module of the desktop (licensed as SoapUI Pro).
 */
public final class FunctionalModule {
    public static final String ID = ModuleType.SOAPUI_NG.getId();

    private FunctionalModule() {
    }
}
