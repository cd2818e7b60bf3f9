package com.welvitro.ready.slm.tokens;

/**
 * How long (seconds) the program has been idle, reported to the licence server with each ping.
 */
public class IdleCounter {

    private volatile long lastActivity = System.currentTimeMillis();

    public void registerActivity() {
        lastActivity = System.currentTimeMillis();
    }

    public long getIdleInterval() {
        return (System.currentTimeMillis() - lastActivity) / 1000;
    }
}
