package com.welvitro.ready.db;

/**
 * Whether test runs are recorded in the local history database: on, unless the system property
 * {@value #DISABLED_PROPERTY} is true (headless programs set it).
 */
public final class TestHistory {
    public static final String DISABLED_PROPERTY = "test.history.disabled";

    private TestHistory() {
    }

    public static boolean isEnabled() {
        return !Boolean.getBoolean(DISABLED_PROPERTY);
    }
}
