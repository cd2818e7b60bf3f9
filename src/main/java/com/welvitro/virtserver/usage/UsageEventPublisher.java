/*
 * Sends usage events to a configured usage server as JSON over HTTP, each on a thread from the
 * shared pool so callers never wait. New events are sent with POST. If a send fails or the server
 * rejects it, the event is stored through UsageEventsDAO. Stored events are later resent with PUT
 * through publishOldEventAndDeleteOnSuccess, and their rows are deleted once the server accepts
 * them. Each event carries a server ID that is created once and then kept in a file in the
 * application data directory.
 */
package com.welvitro.virtserver.usage;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.db.dao.UsageEventsDAO;
import com.welvitro.virtserver.db.model.UsageEventEntry;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsageEventPublisher {

    public static final String DEFAULT_PASSPHRASE = "CHANGE_ME";
    public static final String USAGE_SERVER_USER = "usageServer.user";
    public static final String USAGE_SERVER_PASSPHRASE = "usageServer.password";
    public static final String AUTHORIZATION = "Authorization";
    public static final String BASIC = "Basic ";
    public static final String USAGE_EVENTS_PATH = "/usageEvents";
    public static final String COLON = ":";
    public static final String VIRT_ID = "virtId";
    public static final String VIRT_SERVER_ID = "virtServerId";
    public static final String TIME_STAMP = "timeStamp";
    public static final String EVENT_TYPE = "eventType";
    public static final String DEFAULT_USER = "smart";
    private static final Logger log = LoggerFactory.getLogger(UsageEventPublisher.class);

    private static final String VIRT_SERVER_ID_DAT = "virt-server-id.dat";
    private static final String RUNNING_VIRTS = "runningVirts";

    /**
     * These fields are set only when the usage server is configured. When it is not, every publish
     * method returns without doing anything, so they are never read.
     */
    private String serverUrl;
    private String user;
    private String password;
    private boolean enabled = false;

    private static final String CONTENT_TYPE = "content-type";
    private static final String APPLICATION_JSON = "application/json";

    private final UsageEventsDAO eventsDAO;

    @Inject
    public UsageEventPublisher(ConfigurationContainer configurationContainer, UsageEventsDAO eventsDAO) {
        this.eventsDAO = eventsDAO;

        enabled = configurationContainer.isUsageServerConfigured();
        if (enabled) {
            serverUrl = configurationContainer.getUsageServerUrl() + USAGE_EVENTS_PATH;
            // System properties take precedence, and the class constants serve as fallbacks when a
            // property is not set.
            user = System.getProperty(USAGE_SERVER_USER) != null ? System.getProperty(USAGE_SERVER_USER) : DEFAULT_USER;
            password = System.getProperty(USAGE_SERVER_PASSPHRASE) != null ? System.getProperty(USAGE_SERVER_PASSPHRASE) : DEFAULT_PASSPHRASE;
        }
    }

    /**
     * Used to resend an event that is already stored under row id. The row is removed only when
     * the PUT succeeds.
     */
    public void publishOldEventAndDeleteOnSuccess(JSONObject event, long id) {
        if (enabled) {
            ThreadPools.getThreadPool().submit(
                    () -> putEvent(event, id));
        }
    }

    /**
     * The event is built on the pool thread, so its timestamp is taken when the task runs, not
     * when this method is called.
     */
    public void publishEvent(EventType eventType, String virtId) {
        if (enabled) {
            ThreadPools.getThreadPool().submit(
                    () -> postEvent(createEventObject(eventType, virtId, null)));
        }
    }

    public void publishEvent(EventType eventType, String virtId, List<String> runningVirts) {
        if (enabled) {
            ThreadPools.getThreadPool().submit(
                    () -> postEvent(createEventObject(eventType, virtId, runningVirts)));
        }
    }

    /**
     * Any exception, including connection failures, stores the event for a later retry. A new
     * client is built for each request and closed by try-with-resources.
     */
    private void postEvent(JSONObject json) {

        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {

            HttpPost request = createHttpPostRequest(json);

            HttpResponse response = httpClient.execute(request);

            validateResponse(json, response);
        } catch (Exception e) {
            log.error("Published event: {}, Error message: {}", json, e.getMessage());
            saveEventToDB(json);
        }
    }

    /**
     * Only a 200 response deletes the stored row, and any other code leaves it for the next
     * resend. Exceptions are only logged and the event is not stored again, so the existing row is
     * not duplicated.
     */
    private void putEvent(JSONObject json, long id) {

        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {

            HttpPut request = createHttpPutRequest(json);

            HttpResponse response = httpClient.execute(request);

            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                eventsDAO.delete(id);
                log.debug("Published event: {}, response code: {}", json, responseCode);
            }
        } catch (Exception e) {
            log.error("Published event: {}, Error message: {}", json, e.getMessage());
        }
    }

    private void saveEventToDB(JSONObject json) {

        try {
            // Server heartbeat events are never stored, so a failed heartbeat is simply dropped. A
            // missing eventType key throws JSONException, which is logged.
            if (!json.getString(EVENT_TYPE).equalsIgnoreCase(EventType.SERVER_HB.eventType))
            {
                // Gson maps the event's JSON keys onto UsageEventEntry fields by name before the
                // row is inserted.
                UsageEventEntry virtEvent = (new Gson()).fromJson(json.toString(), UsageEventEntry.class);
                eventsDAO.insertUsageEvents(virtEvent.getTimeStamp(), virtEvent.getVirtServerId(), virtEvent.getVirtId(), virtEvent.getEventType());
            }
        } catch (JSONException e) {
            log.error("Unable to parse event.", e);
        }
    }

    private HttpPost createHttpPostRequest(JSONObject json) throws UnsupportedEncodingException {
        HttpPost request = new HttpPost(serverUrl);
        // Basic authentication sends Base64 of "user:password" encoded as UTF-8 in the
        // Authorization header.
        byte[] authEncBytes = Base64.getEncoder().encode((user + COLON + password).getBytes(StandardCharsets.UTF_8));

        request.addHeader(AUTHORIZATION, BASIC + new String(authEncBytes));
        request.addHeader(CONTENT_TYPE, APPLICATION_JSON);
        request.setEntity(new StringEntity(json.toString(), StandardCharsets.UTF_8));

        return request;
    }

    private HttpPut createHttpPutRequest(JSONObject json) throws UnsupportedEncodingException {
        HttpPut request = new HttpPut(serverUrl);
        byte[] authEncBytes = Base64.getEncoder().encode((user + COLON + password).getBytes(StandardCharsets.UTF_8));

        request.addHeader(AUTHORIZATION, BASIC + new String(authEncBytes));
        request.addHeader(CONTENT_TYPE, APPLICATION_JSON);
        request.setEntity(new StringEntity(json.toString(), StandardCharsets.UTF_8));

        return request;
    }

    private void validateResponse(JSONObject json, HttpResponse response) throws IOException {
        final int responseCode = response.getStatusLine().getStatusCode();
        // Both 200 and 201 count as success here. Any other code has its body logged, or an empty
        // string if there is no entity, and the event is stored for retry.
        if (responseCode == 200 || responseCode == 201) {
            log.debug("Published event: {}, response code: {}", json, responseCode);
        } else {
            HttpEntity entity = response.getEntity();
            final String responseContent = (entity == null) ? "" : EntityUtils.toString(entity);
            log.error("Published event: {}, response code: {}, response body: {}", json, responseCode, responseContent);
            saveEventToDB(json);
        }
    }

    private JSONObject createEventObject(EventType eventType, String virtId, List<String> runningVirts) {
        JSONObject json = new JSONObject();
        try {
            // virtId is left out when it is null or blank. runningVirts is always present and
            // becomes an empty array when the list is null.
            if (StringUtils.isNotBlank(virtId)) {
                json.put(VIRT_ID, virtId);
            }
            json.put(VIRT_SERVER_ID, getVirtServerId());
            json.put(TIME_STAMP, Instant.now());
            json.put(EVENT_TYPE, eventType.eventType);

            JSONArray runningVirtsJson = new JSONArray();
            if (runningVirts != null) {
                runningVirts.forEach(runningVirtsJson::put);
            }

            json.put(RUNNING_VIRTS, runningVirtsJson);

        } catch (JSONException | IOException e) {
            log.error(String.format("Unable to create Json event object, eventType: %s, virtId: %s, runningVirts: %s", eventType, virtId, runningVirts), e);
        }
        return json;
    }

    /**
     * Static and synchronized, so concurrent pool threads cannot each create a different ID. The
     * first call writes a random UUID to the file, and later calls read it back.
     */
    private static synchronized String getVirtServerId() throws IOException {
        File systemIdFile = ReadyApiPaths.relativeToReadyApiDataDir(VIRT_SERVER_ID_DAT).toFile();
        if (!systemIdFile.exists()) {
            String uuid = UUID.randomUUID().toString();
            FileUtils.writeStringToFile(systemIdFile, uuid);
            return uuid;
        }
        return FileUtils.readFileToString(systemIdFile);
    }
}
