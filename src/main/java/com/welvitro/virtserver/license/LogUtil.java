/*
 * Turns strings into a form for log output: CR and LF become underscores, then the text is
 * HTML-encoded, and null stays null.
 */
package com.welvitro.virtserver.license;

import org.owasp.encoder.Encode;

public class LogUtil {
    private LogUtil() {

    }

    public static String sanitize(String str) {
        if (str == null) {
            return null;
        }
        String cleanedInput = str.replace('\n', '_').replace('\r', '_');
        return Encode.forHtml(cleanedInput);
    }
}
