/*
 * Holds a duration together with its unit and converts it to milliseconds.
 */
package com.welvitro.ready.core.utils;

import java.util.concurrent.TimeUnit;

/**
 * A length of time in a unit.
 */
public class TimeSpan {

    private final long duration;
    private final TimeUnit unit;

    public TimeSpan(long duration, TimeUnit unit) {
        this.duration = duration;
        this.unit = unit;
    }

    public long toMillis() {
        // For example, 2 SECONDS gives 2000. An overflowing result is clamped by TimeUnit to the
        // long limits.
        return unit.toMillis(duration);
    }
}
