package com.welvitro.virtserver.security.utils;

/**
 * Checks passwords against the password complexity mode of the server (securityConfig
 * passwordComplexityMode): at least 6 characters, one capital letter and one digit. While the mode
 * is off every password passes.
 */
public final class PasswordComplexityValidator {
    private static final int MINIMUM_LENGTH = 6;

    private static volatile boolean enabled = false;

    private PasswordComplexityValidator() {
    }

    public static void setEnabled(boolean enabled) {
        PasswordComplexityValidator.enabled = enabled;
    }

    /**
     * A null password fails while the mode is on.
     */
    public static boolean validate(String password) {
        if (!enabled) {
            return true;
        }
        if (password == null || password.length() < MINIMUM_LENGTH) {
            return false;
        }
        return password.chars().anyMatch(Character::isUpperCase) && password.chars().anyMatch(Character::isDigit);
    }
}
