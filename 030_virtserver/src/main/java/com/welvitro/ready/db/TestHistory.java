package com.welvitro.ready.db;

/**
 * Whether test runs are recorded in the local history database. Set when the database module is
 * installed: the desktop records runs, headless programs do not.
 */
public final class TestHistory {
    private static volatile boolean enabled;

    private TestHistory() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    static void setEnabled(boolean enabled) {
        TestHistory.enabled = enabled;
    }
}
