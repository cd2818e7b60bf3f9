/*
 * Sends virtualization usage events to a configured usage server as JSON over HTTP, and keeps a
 * local record of events that could not be delivered. The publish methods hand work to the shared
 * thread pool and return at once. A background task then builds the event from the virt id, a
 * per-installation server id kept in a data-directory file, a timestamp, the event type and any
 * running virts. It posts the event with Basic authentication and, on an error status or an
 * exception, stores it through the DAO unless it is a heartbeat. publishOldEventAndDeleteOnSuccess
 * takes an event and its stored row id, sends it with PUT and deletes the row only on status 200,
 * and when no usage server is configured nothing is sent or stored.
 */
package com.welvitro.virtserver.usage;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.dao.UsageEventsDAO;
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

    public static final String DEFAULT_PASSPHRASE = "<usage-server-passphrase>";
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
    private static final Logger logger = LoggerFactory.getLogger(UsageEventPublisher.class);
    /**
     * Holds the UUID that identifies this installation as virtServerId in every event; it is
     * created on first use and read back on every later call.
     */
    private static final String SERVER_ID_FILE = "virt-server-id.dat";
    private static final String RUNNING_VIRTS_FIELD = "runningVirts";
    private static final String CONTENT_TYPE_HEADER = "content-type";
    private static final String JSON_MEDIA_TYPE = "application/json";
    /**
     * Set only when the usage server is configured; otherwise the URL and credentials stay null
     * and no request is built, because every publish method returns before submitting when
     * usageServerConfigured is false.
     */
    private String usageEventsUrl;
    private String userName;
    private String passphrase;
    private boolean usageServerConfigured = false;
    private final UsageEventsDAO usageEventsDao;

    @Inject
    public UsageEventPublisher(ConfigurationContainer configurationContainer, UsageEventsDAO usageEventsDao) {
        this.usageEventsDao = usageEventsDao;
        this.usageServerConfigured = configurationContainer.isUsageServerConfigured();
        if (usageServerConfigured) {
            this.usageEventsUrl = configurationContainer.getUsageServerUrl() + USAGE_EVENTS_PATH;
            // System properties override the user name and passphrase; a property that is not set
            // falls back to the matching default constant.
            this.userName = System.getProperty(USAGE_SERVER_USER) != null ? System.getProperty(USAGE_SERVER_USER) : DEFAULT_USER;
            this.passphrase = System.getProperty(USAGE_SERVER_PASSPHRASE) != null ? System.getProperty(USAGE_SERVER_PASSPHRASE) : DEFAULT_PASSPHRASE;
        }
    }

    /**
     * Resends an event stored earlier; id is its row in the usage events table and is deleted only
     * after the server accepts the resend, on the shared pool rather than the caller's thread.
     */
    public void publishOldEventAndDeleteOnSuccess(JSONObject jsonObject, long id) {
        if (usageServerConfigured)
            ThreadPools.getThreadPool().submit(() -> resendOldEvent(jsonObject, id));
    }

    /**
     * Returns immediately; building and posting run on the shared pool, so failures are logged and
     * stored there and never reach the caller.
     */
    public void publishEvent(EventType eventType, String virtId) {
        if (usageServerConfigured)
            ThreadPools.getThreadPool().submit(() -> postEvent(buildEvent(eventType, virtId, null)));
    }

    /**
     * Same as the two-argument form, but the ids are sent as the runningVirts array; a null list
     * gives an empty array.
     */
    public void publishEvent(EventType eventType, String virtId, List<String> runningVirts) {
        if (usageServerConfigured)
            ThreadPools.getThreadPool().submit(() -> postEvent(buildEvent(eventType, virtId, runningVirts)));
    }

    private void postEvent(JSONObject jsonObject) {
        // A new client per event, closed by try-with-resources when the call ends; any exception,
        // including a connection failure, sends the event to local storage.
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            handleResponse(jsonObject, httpClient.execute(createPostRequest(jsonObject)));
        } catch (Exception e) {
            logger.error("Published event: {}, Error message: {}", jsonObject, e.getMessage());
            storeEventLocally(jsonObject);
        }
    }

    private void resendOldEvent(JSONObject jsonObject, long id) {
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            // Uses PUT for stored events; only status 200 deletes the row, so a 201 or any error
            // status leaves it stored, and exceptions are only logged.
            HttpResponse response = httpClient.execute(createPutRequest(jsonObject));
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                usageEventsDao.delete(id);
                logger.debug("Published event: {}, response code: {}", jsonObject, statusCode);
            }
        } catch (Exception e) {
            logger.error("Published event: {}, Error message: {}", jsonObject, e.getMessage());
        }
    }

    private void storeEventLocally(JSONObject jsonObject) {
        try {
            // Heartbeat events are never stored; only other event types are kept for a later
            // resend. A missing eventType key makes getString throw JSONException, which is logged
            // instead of stored.
            if (!jsonObject.getString("eventType").equalsIgnoreCase(EventType.SERVER_HB.eventType)) {
                Gson gson = new Gson();
                // Gson converts the event JSON into an entry object whose getters supply the
                // columns of the DAO insert.
                UsageEventEntry usageEventEntry = gson.fromJson(jsonObject.toString(), UsageEventEntry.class);
                usageEventsDao.insertUsageEvents(usageEventEntry.getTimeStamp(), usageEventEntry.getVirtServerId(), usageEventEntry.getVirtId(), usageEventEntry.getEventType());
            }
        } catch (JSONException e) {
            logger.error("Unable to parse event.", e);
        }
    }

    private HttpPost createPostRequest(JSONObject jsonObject) throws UnsupportedEncodingException {
        HttpPost httpPost = new HttpPost(usageEventsUrl);
        // Basic authentication: user and passphrase joined by a colon, encoded as UTF-8 bytes and
        // then Base64, e.g. user smart with passphrase p gives smart:p and the header value Basic
        // c21hcnQ6cA==.
        String authString = userName + COLON + passphrase;
        byte[] authEncBytes = Base64.getEncoder().encode(authString.getBytes(StandardCharsets.UTF_8));
        String authStringEnc = new String(authEncBytes);
        httpPost.addHeader(AUTHORIZATION, BASIC + authStringEnc);
        httpPost.addHeader(CONTENT_TYPE_HEADER, JSON_MEDIA_TYPE);
        httpPost.setEntity(new StringEntity(jsonObject.toString(), StandardCharsets.UTF_8));
        return httpPost;
    }

    /**
     * Builds the same authenticated JSON request as createPostRequest, but as a PUT to the same
     * URL.
     */
    private HttpPut createPutRequest(JSONObject jsonObject) throws UnsupportedEncodingException {
        HttpPut httpPut = new HttpPut(usageEventsUrl);
        String authString = userName + COLON + passphrase;
        byte[] authEncBytes = Base64.getEncoder().encode(authString.getBytes(StandardCharsets.UTF_8));
        String authStringEnc = new String(authEncBytes);
        httpPut.addHeader(AUTHORIZATION, BASIC + authStringEnc);
        httpPut.addHeader(CONTENT_TYPE_HEADER, JSON_MEDIA_TYPE);
        httpPut.setEntity(new StringEntity(jsonObject.toString(), StandardCharsets.UTF_8));
        return httpPut;
    }


    private void handleResponse(JSONObject jsonObject, HttpResponse response) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        // Both 200 and 201 count as delivered; any other status logs the body, read as empty when
        // there is no entity, and stores the event locally.
        if (statusCode == 200 || statusCode == 201) {
            logger.debug("Published event: {}, response code: {}", jsonObject, statusCode);
        } else {
            HttpEntity entity = response.getEntity();
            String responseBody = entity == null ? "" : EntityUtils.toString(entity);
            logger.error("Published event: {}, response code: {}, response body: {}", jsonObject, statusCode, responseBody);
            storeEventLocally(jsonObject);
        }
    }

    private JSONObject buildEvent(EventType eventType, String virtId, List<String> runningVirts) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A blank or null virt id is left out of the event rather than sent empty.
            if (StringUtils.isNotBlank(virtId)) {
                jsonObject.put(VIRT_ID, virtId);
            }
            // An IOException from the id file is caught below and the partly filled object is
            // still returned, so later keys such as timeStamp and eventType can be absent.
            jsonObject.put(VIRT_SERVER_ID, loadOrCreateServerId());
            jsonObject.put(TIME_STAMP, Instant.now());
            jsonObject.put(EVENT_TYPE, eventType.eventType);
            JSONArray jsonArray = new JSONArray();
            if (runningVirts != null) {
                runningVirts.forEach(jsonArray::put);
            }
            jsonObject.put(RUNNING_VIRTS_FIELD, jsonArray);
        } catch (JSONException | IOException e) {
            logger.error(String.format("Unable to create Json event object, eventType: %s, virtId: %s, runningVirts: %s", eventType, virtId, runningVirts), e);
        }
        return jsonObject;
    }

    private String loadOrCreateServerId() throws IOException {
        File file = ReadyApiPaths.relativeToReadyApiDataDir(SERVER_ID_FILE).toFile();
        // Locks on the class so two pool tasks in this JVM cannot both find the file missing and
        // write different ids; later calls read whatever the first writer stored.
        synchronized (UsageEventPublisher.class) {
            if (!file.exists()) {
                String serverId = UUID.randomUUID().toString();
                FileUtils.writeStringToFile(file, serverId);
                return serverId;
            }

            return FileUtils.readFileToString(file);
        }
    }

}
