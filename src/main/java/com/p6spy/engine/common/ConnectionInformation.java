/*
 * Gives each instance a distinct id from one shared counter, counting up from zero.
 */
package com.p6spy.engine.common;

public class ConnectionInformation {
    private static int counter = 0;
    private final int connectionId = nextId();

    private static synchronized int nextId() {
        return counter++;
    }

    public int getConnectionId() {
        return connectionId;
    }
}
