package com.welvitro.ready.core;

/**
 * How the program runs: from the command line (runners, VirtServer), where nobody can answer a
 * question, or with the desktop. Set when the core is registered in {@link ApplicationEnvironment}.
 */
public final class RuntimeEnvironment {
    private static volatile boolean commandLine;

    private RuntimeEnvironment() {
    }

    public static boolean isCommandLine() {
        return commandLine;
    }

    /**
     * No user interface: run from the command line, or no display to show one on.
     */
    public static boolean isHeadless() {
        return commandLine || java.awt.GraphicsEnvironment.isHeadless();
    }

    static void setCommandLine(boolean isCommandLine) {
        commandLine = isCommandLine;
    }
}
