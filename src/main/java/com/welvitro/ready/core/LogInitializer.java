package com.welvitro.ready.core;

import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * Sets up logging before the first logger is made: messages of java.util.logging (used by some
 * libraries) go to the program's SLF4J logging.
 */
public final class LogInitializer {
    private static boolean initialized;

    private LogInitializer() {
    }

    public static synchronized void initLogging() {
        if (initialized) {
            return;
        }
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();
        initialized = true;
    }
}
