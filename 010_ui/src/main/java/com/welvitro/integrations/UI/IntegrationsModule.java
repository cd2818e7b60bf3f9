package com.welvitro.integrations.UI;

/**
 * The integrations module of the desktop. It needs no licence.
 */
public final class IntegrationsModule {
    public static final String MODULE_ID = "integrations";

    private IntegrationsModule() {
    }
}
