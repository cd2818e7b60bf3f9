package com.eviware.soapui.impl.multiconfiguration;

import com.eviware.soapui.support.UISupport;

/**
 * Checks of the numeric connection settings.
 */
public final class ConnectionSettingTools {
    private ConnectionSettingTools() {
    }

    public static boolean validateIntSetting(String name, String value) {
        return validateIntSetting(name, value, Integer.MAX_VALUE);
    }

    /**
     * True when the value is a whole number from 1 to max; otherwise the user is told and false
     * is returned.
     */
    public static boolean validateIntSetting(String name, String value, int max) {
        int number;
        try {
            number = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            number = 0;
        }
        if (number < 1 || number > max) {
            UISupport.showErrorMessage(max == Integer.MAX_VALUE
                    ? String.format("The \"%s\" value must be a positive, non-zero number.", name)
                    : String.format("The \"%s\" value must be a positive, non-zero number less than or equal to \"%d\".", name, max));
            return false;
        }
        return true;
    }
}
