package com.welvitro.ready.core;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.model.settings.Settings;

/**
 * Gives access to the core of the running program and its global settings.
 */
public final class ApplicationEnvironment {
    private static volatile SoapUICore soapUICore;

    private ApplicationEnvironment() {
    }

    /**
     * Registers the core; commandLine tells whether the program runs without a desktop.
     */
    public static void setSoapUICore(SoapUICore core, boolean commandLine) {
        soapUICore = core;
        RuntimeEnvironment.setCommandLine(commandLine);
    }

    public static SoapUICore getSoapUICore() {
        return soapUICore;
    }

    /**
     * True when the program runs as a background service (started by the system, with no console),
     * where nobody can answer a prompt.
     */
    public static boolean isRunningAsService() {
        return System.console() == null;
    }

    public static Settings getSettings() {
        SoapUICore core = soapUICore;
        if (core == null) {
            throw new IllegalStateException("No SoapUICore has been registered");
        }
        return core.getSettings();
    }
}
