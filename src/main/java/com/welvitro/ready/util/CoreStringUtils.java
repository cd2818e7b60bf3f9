package com.welvitro.ready.util;

/**
 * String helpers of the core.
 */
public final class CoreStringUtils {

    private CoreStringUtils() {
    }

    /**
     * Makes an outside value safe to write into a log line: line breaks and tabs become the
     * visible escapes \n, \r and \t, so the value cannot start a forged log line. Null stays null.
     */
    public static String escapeString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }
}
