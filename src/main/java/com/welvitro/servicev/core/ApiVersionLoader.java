/*
 * Reads apiVersion from /api/api.properties on the classpath once, when the class is initialized,
 * and exposes it as VERSION. It falls back to a fixed marker when the resource is missing,
 * unreadable or lacks the key.
 */
package com.welvitro.servicev.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class ApiVersionLoader {

    public static String VERSION;

    static {
        URL ramlURL = ApiVersionLoader.class.getResource("/api/api.properties");
        String loadedVersion = loadVersion(ramlURL);
        if(loadedVersion != null) {
            VERSION = loadedVersion;
        } else {
            VERSION = "UNKNOWN_API_VERSION";
        }
    }

    private static String loadVersion(URL ramlURL) {

        if (ramlURL == null) {
            return null;
        }

        Properties properties = new Properties();
        try (
                final InputStream inputStream = ramlURL.openStream()
        ) {
            properties.load(inputStream);
            return properties.getProperty("apiVersion");
        } catch (IOException e) {
            // A read failure is only printed; the null result makes the static block use the
            // fallback.
            e.printStackTrace();
        }

        return null;

    }

}
