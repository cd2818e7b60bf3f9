/*
 * Reads and writes the element's string value directly; reading a null element returns null, while
 * writing to a null element throws a NullPointerException.
 */
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.config.CompressedStringConfig;

/**
 * Reads and writes the text of a compressed-string element.
 */
public final class CompressedStringSupport {
    private CompressedStringSupport() {
    }

    public static String getString(CompressedStringConfig config) {
        return config == null ? null : config.getStringValue();
    }

    public static void setString(CompressedStringConfig config, String value) {
        config.setStringValue(value);
    }
}
