package com.welvitro.ready.util;

/**
 * File name helpers.
 */
public final class FileUtils {
    private static final String FORBIDDEN_CHARACTERS = "\\/:*?\"<>|";

    private FileUtils() {
    }

    /**
     * Replaces each character that file systems forbid in a file name (path separators,
     * wildcards, quotes, control characters) with the replacement.
     */
    public static String escapeForbiddenCharacters(String name, String replacement) {
        StringBuilder result = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            if (c < 32 || FORBIDDEN_CHARACTERS.indexOf(c) >= 0) {
                result.append(replacement);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
