package com.welvitro.virtserver;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.text.lookup.StringLookup;

import java.util.Map;

/**
 * Looks up environment variables for ${...} in the configuration. Names match exactly, except on
 * Windows, where the names of environment variables are not case sensitive.
 */
public class OsSensitiveEnvironmentVariableLookup implements StringLookup {

    @Override
    public String lookup(String key) {
        if (key == null) {
            return null;
        }
        if (!SystemUtils.IS_OS_WINDOWS) {
            return System.getenv(key);
        }
        // An unknown name gives null, which leaves the ${...} in place.
        for (Map.Entry<String, String> variable : System.getenv().entrySet()) {
            if (variable.getKey().equalsIgnoreCase(key)) {
                return variable.getValue();
            }
        }
        return null;
    }
}
