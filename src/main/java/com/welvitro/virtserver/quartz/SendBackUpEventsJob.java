/*
 * Resends usage events stored in the database to the usage server. The constructor builds the
 * endpoint URL and Basic credentials from configuration and system properties. run first probes
 * the endpoint with an authenticated OPTIONS request. Only when that answers 200 and stored events
 * exist does it turn each row into JSON and pass it, with the row id, to
 * publishOldEventAndDeleteOnSuccess.
 */
package com.welvitro.virtserver.quartz;

import com.google.inject.Inject;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.db.dao.UsageEventsDAO;
import com.welvitro.virtserver.db.model.UsageEventEntry;
import com.welvitro.virtserver.usage.UsageEventPublisher;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This job reads the usage events from the database then submits them to the server
 */
public class SendBackUpEventsJob implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(SendBackUpEventsJob.class);
    private static final String OPTIONS = "OPTIONS";

    private final UsageEventPublisher eventPublisher;
    /**
     * Stays null when no usage server is configured; the probe then throws, and that counts as the
     * server being down.
     */
    private String serverUrl;
    private String user;
    private String password;
    private final UsageEventsDAO eventsDAO;


    @Inject
    public SendBackUpEventsJob(ConfigurationContainer configurationContainer, UsageEventPublisher eventPublisher, UsageEventsDAO eventsDAO) {
        this.eventsDAO = eventsDAO;
        this.eventPublisher = eventPublisher;
        if (configurationContainer.isUsageServerConfigured()) {
            serverUrl = configurationContainer.getUsageServerUrl() + "/usageEvents";
            // A system property, when present, takes the place of the fixed literal default.
            user = System.getProperty("usageServer.user") != null ? System.getProperty("usageServer.user") : "<USAGE_SERVER_USER>";
            password = System.getProperty("usageServer.password") != null ? System.getProperty("usageServer.password") : "<USAGE_SERVER_PASSWORD>";
        }
    }

    @Override
    public void run() {
        // The && means the database is only counted once the probe has succeeded.
        if (checkServiceIsUp() && eventsDAO.countEvents() > 0) {
            eventsDAO.findAll().forEach(this::sendEvent);
        }
    }

    private void sendEvent(UsageEventEntry usageEventEntry) {
        JSONObject json = new JSONObject();
        try {
            // virtId is optional and omitted when blank; the other three fields are always
            // attempted.
            if (StringUtils.isNotBlank(usageEventEntry.getVirtId())) {
                json.put("virtId", usageEventEntry.getVirtId());
            }
            json.put("virtServerId", usageEventEntry.getVirtServerId());
            json.put("timeStamp", usageEventEntry.getTimeStamp());
            json.put("eventType", usageEventEntry.getEventType());
        } catch (JSONException e) {
            // On a JSON error the event is still passed on with whatever fields were set before
            // the failure.
            log.error("Unable to create event object.", e);
        }
        eventPublisher.publishOldEventAndDeleteOnSuccess(json, usageEventEntry.getId());
    }

    /**
     * Checks is the usage tracking service up
     *
     * @return true or false
     */
    private boolean checkServiceIsUp() {
        HttpURLConnection con = null;
        try {
            // This is a static setting, so it turns off redirects for every HttpURLConnection
            // created afterwards in the JVM. A redirect response here therefore counts as not up,
            // since only 200 passes.
            HttpURLConnection.setFollowRedirects(false);
            con = (HttpURLConnection) new URL(serverUrl).openConnection();
            // Basic authentication sends "user:password" encoded as Base64 in UTF-8.
            String encoded = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            con.setRequestProperty("Authorization", "Basic " + encoded);
            con.setRequestMethod(OPTIONS);
            con.connect();
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            // Any failure, including connection errors and a malformed or null URL, is treated as
            // the service being down.
            return false;
        } finally {
            if (con != null) {
                // Runs on success and failure alike, releasing the probe connection.
                con.disconnect();
            }
        }
    }

}
