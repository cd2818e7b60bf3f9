package com.welvitro.ready.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application-wide logs: the general log, the error log and the log that scripts write to.
 */
public final class Logging {
    private static final Logger log = LoggerFactory.getLogger("com.welvitro.ready");
    private static final Logger errorLog = LoggerFactory.getLogger("com.welvitro.ready.errorlog");
    private static volatile Logger groovyLog;

    private Logging() {
    }

    public static void log(String message) {
        log.info(message);
    }

    public static void logError(Throwable e) {
        logError(e, null);
    }

    /**
     * Writes the message (or, without one, the exception's own text) with the stack trace to the
     * error log.
     */
    public static void logError(Throwable e, String message) {
        String text = message != null ? message : (e == null ? "Unknown error" : e.toString());
        errorLog.error(text, e);
    }

    public static Logger getErrorLog() {
        return errorLog;
    }

    /**
     * The logger handed to scripts as their <code>log</code> variable, created on first use.
     */
    public static Logger ensureGroovyLog() {
        if (groovyLog == null) {
            synchronized (Logging.class) {
                if (groovyLog == null) {
                    groovyLog = LoggerFactory.getLogger("groovy.log");
                }
            }
        }
        return groovyLog;
    }
}
