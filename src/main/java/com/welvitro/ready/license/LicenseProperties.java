/*
 * Reads limits out of a module's license info, and falls back to fixed defaults when no info is
 * given or a property is absent. Each public getter first handles a null ModuleLicenseInfo. It
 * then picks a default based on whether the license is a trial, and parses the string that
 * getProperty returns. Durations go through parseDuration, which turns minute and hour suffixes
 * into seconds and turns unparsable numbers into a RuntimeException naming the property. The value
 * -1 stands for no limit on time and on virtual users.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.StringUtils;

public final class LicenseProperties {
    public static final String LICENSE_PROPERTY_NO_VALUE = "null";
    /**
     * Also kept as -1 by parseDuration rather than being scaled into seconds.
     */
    public static final int LOAD_UI_NO_TIME_LIMIT = -1;
    public static final int LOAD_UI_NO_VU_LIMIT = -1;
    /**
     * Returned when there is no license info at all, so use without a license gets ten virtual
     * users rather than no limit.
     */
    public static final int LOAD_UI_NO_LICENSE_VU_LIMIT = 10;

    private static final String INVALID_VALUE_MESSAGE = "Your license contains an invalid value for %s: " +
            "'%s'.\nPlease inform your Examplesoft contact to get a new license";
    private static final String TRIAL_RAW_DATA_EXPORT_MESSAGE = "Since this is a trial, your raw data export is " +
            "limited to %s percent.\nPlease purchase LoadUI Pro to get unlimited raw data export.";
    private static final String MINUTES_SUFFIX = "min";
    private static final String HOURS_SUFFIX = "hs";

    private static final String ALLOWED_VIRTS_PROPERTY = "numberOfAllowedRunningVirts";
    private static final String MAX_VUS_PROPERTY = "maxVUs";
    private static final String MAX_TEST_LENGTH_PROPERTY = "maxTestLength";
    private static final String RAW_DATA_EXPORT_PERCENTAGE_PROPERTY = "rawDataExportPercentage";

    private static final String TRIAL_MAX_TEST_LENGTH = "5min";
    private static final int TRIAL_MAX_VUS = 25;
    private static final int TRIAL_RAW_DATA_EXPORT_PERCENTAGE = 20;
    private static final int FULL_RAW_DATA_EXPORT_PERCENTAGE = 100;


    // Returns the duration in seconds; values without a suffix are taken as minutes
    private static long parseDuration(String value, String propertyName) {
        String trimmedValue = value.trim();
        try {
            // The no-limit value is returned unchanged instead of being multiplied into seconds.
            if (String.valueOf(LOAD_UI_NO_TIME_LIMIT).equals(value)) {
                return LOAD_UI_NO_TIME_LIMIT;
            } else if (trimmedValue.endsWith(MINUTES_SUFFIX)) {
                long minutes = parseMinutes(trimmedValue.substring(0, trimmedValue.length() -
                        MINUTES_SUFFIX.length()).trim());
                return minutes;
            } else if (trimmedValue.endsWith(HOURS_SUFFIX)) {
                long hours = parseHours(trimmedValue.substring(0, trimmedValue.length() -
                        HOURS_SUFFIX.length()).trim());
                return hours;
            }

            // Without a recognised suffix, a bare number such as "90" is read as minutes, giving
            // 5400 seconds.
            long minutes = parseMinutes(trimmedValue.trim());
            return minutes;
        } catch (NumberFormatException ex) {
            // Any parse failure becomes one exception whose message shows the property name and
            // the trimmed value that failed.
            throw createInvalidValueException(propertyName, trimmedValue);
        }
    }

    private static long parseMinutes(String minutes) {
        long result = Long.parseLong(minutes);
        return result * 60;
    }

    private static long parseHours(String hours) {
        long result = Long.parseLong(hours);
        return result * 60 * 60;
    }

    private static RuntimeException createInvalidValueException(String property, Object value) {
        return new RuntimeException(String.format(INVALID_VALUE_MESSAGE, property, value));
    }

    public static int getAllowedVirtCount(ModuleLicenseInfo info, int defaultValue) {
        if (info == null) {
            return defaultValue;
        }

        String property = info.getProperty(ALLOWED_VIRTS_PROPERTY, null);

        // A missing or empty property keeps the caller's default.
        if (StringUtils.hasContent(property)) {
            return Integer.parseInt(property);
        }

        return defaultValue;
    }

    public static int getLoadUIMaxVirtualUserCount(ModuleLicenseInfo info) {
        if (info == null) {
            return LOAD_UI_NO_LICENSE_VU_LIMIT;
        }

        // When maxVUs is absent, trial licenses default to 25 users and other licenses to -1 (no
        // limit).
        String defaultValue = info.isTrial() ? String.valueOf(TRIAL_MAX_VUS) :
                String.valueOf(LOAD_UI_NO_VU_LIMIT);
        return Integer.parseInt(info.getProperty(MAX_VUS_PROPERTY, defaultValue));
    }

    public static long getLoadUIMaxTestDuration(ModuleLicenseInfo info) {
        if (info == null) {
            // Without license info the trial limit applies, so "5min" yields 300 seconds.
            return parseDuration(TRIAL_MAX_TEST_LENGTH, MAX_TEST_LENGTH_PROPERTY);
        }

        String defaultValue = info.isTrial() ? TRIAL_MAX_TEST_LENGTH : String.valueOf(LOAD_UI_NO_TIME_LIMIT);
        return parseDuration(info.getProperty(MAX_TEST_LENGTH_PROPERTY, defaultValue),
                MAX_TEST_LENGTH_PROPERTY);
    }

    public static int getLoadUIRawDataExportPercentage(ModuleLicenseInfo info) {
        if (info == null) {
            return TRIAL_RAW_DATA_EXPORT_PERCENTAGE;
        }

        // When the property is absent, trials export 20 percent and other licenses 100 percent.
        String defaultValue = info.isTrial() ? String.valueOf(TRIAL_RAW_DATA_EXPORT_PERCENTAGE) :
                String.valueOf(FULL_RAW_DATA_EXPORT_PERCENTAGE);
        return Integer.parseInt(info.getProperty(RAW_DATA_EXPORT_PERCENTAGE_PROPERTY, defaultValue));
    }

    public static String getLoadUIRawDataExportPercentageMessage(ModuleLicenseInfo info) {
        // Always uses the trial wording and fills in whatever percentage the license yields, for
        // example 20 for a trial or for missing info.
        return String.format(TRIAL_RAW_DATA_EXPORT_MESSAGE, getLoadUIRawDataExportPercentage(info));
    }
}
