// Stand-in for the licence record of the "Protection!" licensing toolkit (commercial, not served on
// Maven Central). Only what the built code calls.
package com.jp.protection.pub;

import java.util.Properties;

public class License {

    private final Properties properties = new Properties();

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
