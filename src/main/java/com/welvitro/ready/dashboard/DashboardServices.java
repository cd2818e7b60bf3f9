package com.welvitro.ready.dashboard;

import com.welvitro.ready.db.TestHistory;

/**
 * The dashboard of the start page shows the recorded test history, so it is there only when test
 * runs are recorded (the desktop's database module turns that on).
 */
public final class DashboardServices {
    private DashboardServices() {
    }

    public static boolean isDashboardEnabled() {
        return TestHistory.isEnabled();
    }
}
