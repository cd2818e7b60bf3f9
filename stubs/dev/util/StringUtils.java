// Stand-in for the string helpers of the "Protection!" licensing toolkit (commercial, not served on
// Maven Central). Only what the built code calls.
package dev.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean noValue(String value) {
        return value == null || value.trim().isEmpty();
    }
}
