package com.welvitro.ready.license;

/**
 * How the program was started. The desktop is the mode until a command-line runner or the virt
 * server sets its own while its Guice module is configured.
 */
public enum RunMode {
    DESKTOP,
    COMMAND_LINE,
    VIRT_SERVER;

    private static volatile RunMode activeRunMode = DESKTOP;

    public static RunMode getActiveRunMode() {
        return activeRunMode;
    }

    public static void setActiveRunMode(RunMode runMode) {
        activeRunMode = runMode;
    }
}
