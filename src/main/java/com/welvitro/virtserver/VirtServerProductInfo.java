package com.welvitro.virtserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The running server as a product, for reports such as the diagnostics. The version is the
 * build.version of /build.properties, the same value the info resource shows, or "UNKNOWN" when
 * the build did not record one.
 */
public enum VirtServerProductInfo {
    INSTANCE;

    private static final Logger LOG = LoggerFactory.getLogger(VirtServerProductInfo.class);
    private static final String BUILD_PROPERTIES = "/build.properties";
    private static final String UNKNOWN = "UNKNOWN";

    /**
     * Read on first use. The enum constant is created before the logger, so it cannot be read in
     * the constructor.
     */
    private volatile String version;

    public String getVersion() {
        if (version == null) {
            version = readBuildProperty("build.version");
        }
        return version;
    }

    private static String readBuildProperty(String name) {
        Properties properties = new Properties();
        try (InputStream in = VirtServerProductInfo.class.getResourceAsStream(BUILD_PROPERTIES)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            LOG.error("Could not read {}", BUILD_PROPERTIES, e);
        }
        return properties.getProperty(name, UNKNOWN);
    }
}
