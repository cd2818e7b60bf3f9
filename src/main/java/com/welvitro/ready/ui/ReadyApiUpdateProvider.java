package com.welvitro.ready.ui;

import com.eviware.soapui.support.UISupport;
import com.google.inject.Singleton;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks once, in the background, whether a newer version than the running one is offered. The
 * update feed is a plain-text URL (first line: the latest version) given by the system property
 * "ready.update.url"; without it no check is made.
 */
@Singleton
public class ReadyApiUpdateProvider {
    static final String UPDATE_URL_PROPERTY = "ready.update.url";
    private static final Logger log = LoggerFactory.getLogger(ReadyApiUpdateProvider.class);

    public void start() {
        String feed = System.getProperty(UPDATE_URL_PROPERTY);
        if (feed == null || feed.isBlank()) {
            log.debug("No update feed configured");
            return;
        }
        Thread thread = new Thread(() -> check(feed), "update-check");
        thread.setDaemon(true);
        thread.start();
    }

    private void check(String feed) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(feed).openStream(), StandardCharsets.UTF_8))) {
            String latest = reader.readLine();
            if (latest != null && isNewer(latest.trim(), ReadyApiCoreModule.READY_API_VERSION)) {
                UISupport.invokeLater(() -> UISupport.showInfoMessage("Version " + latest.trim() + " is available (running "
                        + ReadyApiCoreModule.READY_API_VERSION + ")", "New version"));
            }
        } catch (Exception e) {
            log.info("Could not check for a new version at {}: {}", feed, e.toString());
        }
    }

    /**
     * Compares dotted versions number by number; a part that is not a number ends the comparison.
     */
    static boolean isNewer(String candidate, String current) {
        String[] a = candidate.split("\\.");
        String[] b = current == null ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            try {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) {
                    return x > y;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }
}
