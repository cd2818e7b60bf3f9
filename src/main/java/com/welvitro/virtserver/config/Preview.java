/*
 * Maps each preview feature to a JVM system property that switches it on.
 */
package com.welvitro.virtserver.config;

public enum Preview {

    PUBLISHED_APIS("virtserver.preview.publishedapis"),
    ;

    private final String systemProperty;

    Preview(String systemProperty) {
        this.systemProperty = systemProperty;
    }

    public String getSystemProperty() {
        return systemProperty;
    }

    /**
     * Reads the property on each call; only "true" in any letter case gives true, so an unset
     * property or "yes" leaves the feature off.
     */
    public static boolean isEnabled(Preview previewFlag) {
        String flagEnabled = System.getProperty(previewFlag.systemProperty);
        return Boolean.parseBoolean(flagEnabled);
    }
}
