/*
 * Sends a HEAD request to the licence server address and returns true as soon as any HTTP status
 * comes back, or false when connecting or reading fails.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.license.action.AbstractLicenseUpdateAction;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.slf4j.Logger;

/**
 * Whether the licence activation server answers at all (any HTTP status), so the licence views can
 * offer online activation or fall back to offline.
 */
public class PingJProdLicenseServerTask implements Callable<Boolean> {

    private static final int TIMEOUT_MS = 5000;

    private final Logger log;

    public PingJProdLicenseServerTask(Logger log) {
        this.log = log;
    }

    @Override
    public Boolean call() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AbstractLicenseUpdateAction.LICENSE_SERVER_URL).openConnection();
            // Connecting and reading may each take up to five seconds, so one call can block for
            // about ten seconds.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("HEAD");
            try {
                // The status is read only to force the exchange; a 404 or 500 still counts as an
                // answer.
                connection.getResponseCode();
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Failures are logged at info level and reported as false, not thrown.
            log.info("The license server {} is not reachable: {}", AbstractLicenseUpdateAction.LICENSE_SERVER_URL, e.getMessage());
            return false;
        }
    }
}
