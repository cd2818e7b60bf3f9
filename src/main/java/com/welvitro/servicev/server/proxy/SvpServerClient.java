/*
 * Talks to a service virtualization server over REST: it uploads project archives as deployments,
 * starts, stops, updates and deletes them, and manages their tags and metadata, logs, login and
 * logout. Every request goes through the shared JerseyHttpClient and then through checkResponse,
 * which turns error statuses into typed exceptions before the JSON body is mapped. Saved
 * credentials and the login ticket live in the application settings under keys suffixed with the
 * host, and an inner settings listener rebuilds the client's authentication whenever the saved
 * username or password changes. The autoRequestServiceVLogin flag is flipped by checkResponse and
 * by event bus messages, and it picks the Client header value sent with the deployment and
 * tag-usage listings. The constructor registers the settings listener, and release removes it.
 */
package com.welvitro.servicev.server.proxy;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.settings.SettingsListener;
import com.eviware.soapui.support.JsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.VirtServerChangedMessage;
import com.welvitro.ready.slm.tokens.AuthToken;
import com.welvitro.servicev.core.ApiVersionLoader;
import com.welvitro.servicev.core.model.ActivityLog;
import com.welvitro.servicev.core.model.AuthDetails;
import com.welvitro.servicev.core.model.AuthItem;
import com.welvitro.servicev.core.model.AuthResponse;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.DeploymentTagUsage;
import com.welvitro.servicev.core.model.UserInformation;
import com.welvitro.servicev.core.model.VirtServerError;
import com.welvitro.servicev.core.model.VirtUpdateSummary;
import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;
import com.welvitro.servicev.core.model.impl.DeploymentMetadata;
import com.welvitro.servicev.server.proxy.exception.SvpServerLockoutErrorException;
import com.welvitro.servicev.server.proxy.exception.SvpServerLockoutWarningException;
import com.welvitro.servicev.server.proxy.exception.SvpServerPasswordComplexityException;
import com.welvitro.servicev.server.proxy.exception.SvpServerProxyException;
import com.welvitro.servicev.server.proxy.exception.SvpServerUnauthorizedProxyException;
import com.welvitro.servicev.server.proxy.response.DeleteVirtResponse;
import com.welvitro.servicev.server.proxy.response.DeploymentListResponse;

import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for the SVP Server REST API.
 */
public class SvpServerClient {

    /**
     * These prefixes are joined with the host in the constructor, so each server gets its own
     * username, password and token entries in the settings.
     */
    public static final String VIRT_SERVER_USERNAME_SETTINGS_PREFIX = "VirtServerUsername@";
    public static final String VIRT_SERVER_PASSWORD_SETTINGS_PREFIX = "VirtServerPassword@";
    public static final String VIRT_SERVER_TOKEN = "VirtServerToken@";
    /**
     * Read by getProjectContent from the download response to tell the caller whether the virt
     * should be started.
     */
    public static final String AUTO_START_HEADER_NAME = "X-Auto-Start-Virt";
    public static final String METADATA_SUBPATH = "/metadata";
    private static final String CONTENT_TYPE = "application/ready-api-project-zip";
    private static final String JSON_CONTENT_TYPE = "application/json";
    /**
     * Deployment, tag and activity paths hang off this versioned base, while login, logout and
     * self-information always use the fixed v3 path.
     */
    private static final String API_BASE_PATH = "/api/" + ApiVersionLoader.VERSION;
    private static final String DEPLOYMENT_SUB_PATH = "/deployments";
    private static final String ACTIVITY_SUB_PATH = "/info/activity-log";
    private static final String TAG_SUB_PATH = "/tags";
    private static final String VIRT_SUB_PATH = "/virt";
    private static final String VIRT_ID_QUERY_PARAMETER = "?virtID=";
    private static final String PROJECT_PASSWORD_HEADER = "projectPassword";
    /**
     * The three non-standard statuses here are each mapped by checkResponse to their own exception
     * type.
     */
    private static final int LOCKOUT_ERROR_STATUS = 430;
    private static final int LOCKOUT_WARNING_STATUS = 420;
    private static final int PASSWORD_COMPLEXITY_EXCEPTION_STATUS = 432;
    /**
     * The two values of the Client header; getClientIdentificationHeader picks one from
     * autoRequestServiceVLogin.
     */
    private static final String SERVICE_V_AUTO_REQUEST_HEADER = "ServiceVAuto";
    private static final String SERVICE_V_MANUAL_REQUEST_HEADER = "ServiceV";
    private static final String CLIENT_IDENTIFICATION_HEADER = "Client";
    static final String API_V3_PATH = "/api/v3";
    static final String INFO_ABOUT_PATH = "/info/about";
    static final String LOGIN_PATH = "/users/login";
    private static final String LOGOUT_PATH = "/users/logout";
    private static final String SELF_INFORMATION_PATH = "/users/selfinformation";
    public static final String IAM_DETAILS_PATH = "/api/iam";

    private final String baseUrl;
    private final String v3BaseUrl;
    private final String usernameSettingsKey;
    private final String passwordSettingsKey;
    private final String tokenSettingsKey;
    /**
     * Not final: updateAPIHost switches it between the versioned and v3 bases, and every
     * deployment-scoped URL is built from it through deploymentPath.
     */
    private String deploymentUrl;
    private final String host;
    /**
     * The same instance is re-initialized in place by recreateClient and
     * setAuthorizationHeaderValue rather than replaced.
     */
    private JerseyHttpClient httpClient;
    private final ObjectMapper jsonMapper;
    private final VirtServerAuthenticationChangeListener passwordChangeListener;
    /**
     * True after a 200 or 201 response and false after an authentication or lockout error, so
     * later listing requests report whether they are automatic or follow a failed login.
     */
    private boolean autoRequestServiceVLogin;
    private static Logger logger = LoggerFactory.getLogger(SvpServerClient.class);

    public SvpServerClient(String host, JerseyHttpClient httpClient, boolean initAuthentication)
            throws KeyManagementException, NoSuchAlgorithmException {
        this.httpClient = httpClient;
        jsonMapper = new ObjectMapper();
        // Unknown JSON properties are ignored so extra server fields don't break mapping into the
        // model classes; the time module lets java.time fields deserialize.
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        jsonMapper.registerModule(new JavaTimeModule());

        baseUrl = host + API_BASE_PATH;
        v3BaseUrl = host + API_V3_PATH;
        usernameSettingsKey = VIRT_SERVER_USERNAME_SETTINGS_PREFIX + host;
        passwordSettingsKey = VIRT_SERVER_PASSWORD_SETTINGS_PREFIX + host;
        tokenSettingsKey = VIRT_SERVER_TOKEN + host;
        deploymentUrl = baseUrl + DEPLOYMENT_SUB_PATH;
        this.host = host;

        // The listener is seeded with the current saved values so that a later change to only one
        // of them is still paired with the other.
        String username = ApplicationEnvironment.getSettings().getString(usernameSettingsKey, null);
        String password = ApplicationEnvironment.getSettings().getString(passwordSettingsKey, null);
        passwordChangeListener = new VirtServerAuthenticationChangeListener(username, password);

        // The client must be initialized before any authentication filter is installed on it.
        httpClient.init();
        if (initAuthentication) {
            // Uses empty credentials with the last flag true, unlike every other call of
            // initAuthenticationFilter in this class, which passes false.
            httpClient.initAuthenticationFilter("", "", host, true);
        }
        ApplicationEnvironment.getSettings().addSettingsListener(passwordChangeListener);
        this.autoRequestServiceVLogin = true;
        // Registration lets onVirtServerChanged receive VirtServerChangedMessage events.
        EventBus.getEventBus().register(this);
    }

    /**
     * Only affects methods that go through deploymentUrl; tag, activity-log and login URLs are
     * unchanged.
     */
    public void updateAPIHost(boolean useV3) {
        if (useV3) {
            deploymentUrl = v3BaseUrl + DEPLOYMENT_SUB_PATH;
        } else {
            deploymentUrl = baseUrl + DEPLOYMENT_SUB_PATH;
        }
    }

    /**
     * Stores the token's string form under the host-specific token key; getAuthToken reads back
     * that same string.
     */
    void setAuthToken(AuthToken token) {
        ApplicationEnvironment.getSettings().setString(tokenSettingsKey, token.toString());
    }

    String getAuthToken() {
        return ApplicationEnvironment.getSettings().getString(tokenSettingsKey, null);
    }

    void clearAuthToken() {
        ApplicationEnvironment.getSettings().setString(tokenSettingsKey, null);
    }

    /**
     * Reads both values fresh from the settings, so a missing entry reaches the filter as null.
     */
    void initAuthenticationFromSettings() {
        this.httpClient.initAuthenticationFilter(ApplicationEnvironment.getSettings().getString(usernameSettingsKey, null),
                ApplicationEnvironment.getSettings().getString(passwordSettingsKey, null), host, false);
    }

    /**
     * Reports only whether the HTTP client currently has a filter installed, not whether a token
     * is saved in the settings.
     */
    boolean hasAuthToken() {
        return httpClient.hasAuthenticationFilter();
    }

    String getBaseUrl() {
        return baseUrl;
    }

    String getServerUrl() {
        return host;
    }

    /**
     * Rebuilds the client and then reinstalls authentication from the saved credentials; the order
     * matters because init comes before the filter.
     */
    void recreateClient() throws KeyManagementException, NoSuchAlgorithmException {
        httpClient.init();
        initAuthenticationFromSettings();
    }

    /**
     * Errors from init are only logged, so callers such as the settings listener get no exception
     * when the rebuild fails.
     */
    private void setAuthorizationHeaderValue(String username, String password) {
        try {
            httpClient.init();
            httpClient.initAuthenticationFilter(username, password, host, false);
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            logger.error("Could not create new Jersey http Client due to: " + e.getMessage());
        }
    }

    public boolean isJwtAuth() {
        return httpClient.isTokenAuthentication();
    }

    public DeploymentSummary deployVirt(byte[] projectArchive, String virtID)
            throws URISyntaxException, IOException, SvpServerProxyException {
        return deployVirt(projectArchive, virtID, null);
    }

    /**
     * The virt ID is appended to the query unencoded, for example ".../deployments?virtID=abc";
     * the project password is URL-encoded as UTF-8 because it travels in a header.
     */
    public DeploymentSummary deployVirt(byte[] projectArchive, String virtID, String projectPassword)
            throws URISyntaxException, IOException, SvpServerProxyException {
        StringBuilder sb = new StringBuilder(deploymentUrl);
        sb.append(VIRT_ID_QUERY_PARAMETER).append(virtID);
        URI uri = new URI(sb.toString());
        MultivaluedMap<String, String> headers = new MultivaluedHashMap<>();
        if (projectPassword != null) {
            headers.put(PROJECT_PASSWORD_HEADER, Collections.singletonList(URLEncoder.encode(projectPassword, StandardCharsets.UTF_8.name())));
        }
        Response response = httpClient.sendPostRequest(uri, projectArchive, CONTENT_TYPE, headers);
        // checkResponse accepts 200 or 201 whatever is expected; the expected list matters only
        // for other success codes.
        checkResponse(response, sb.toString(), 201);
        return jsonMapper.readValue(response.readEntity(InputStream.class), DeploymentSummary.class);
    }

    public VirtUpdateSummary updateVirt(byte[] projectArchive, String deploymentID, String projectPassword)
            throws URISyntaxException, SvpServerProxyException, IOException {
        // A PUT to the deployment's own path replaces its archive, and the server's summary of the
        // update is returned.
        String url = deploymentPath(deploymentID);
        URI uri = new URI(url);
        MultivaluedMap<String, String> headers = new MultivaluedHashMap<>();
        if (projectPassword != null) {
            headers.put(PROJECT_PASSWORD_HEADER, Collections.singletonList(URLEncoder.encode(projectPassword, StandardCharsets.UTF_8.name())));
        }
        Response response = httpClient.sendPutRequest(uri, projectArchive, CONTENT_TYPE, headers);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), VirtUpdateSummary.class);
    }

    public DeploymentSummary updateMetadata(String deploymentID, DeploymentMetadata metadata)
            throws URISyntaxException, SvpServerProxyException, IOException {
        // For deployment "42" the URL becomes ".../deployments/42/metadata", and the metadata
        // object is sent as a JSON body.
        String url = deploymentPath(deploymentID) + METADATA_SUBPATH;
        URI uri = new URI(url);
        Response response = httpClient.sendPutRequest(uri, jsonMapper.writeValueAsBytes(metadata), JSON_CONTENT_TYPE);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), DeploymentSummary.class);
    }

    public DeploymentSummary addTagMetadata(String deploymentId, DeploymentTag deploymentTag)
            throws URISyntaxException, SvpServerProxyException, IOException {
        String url = deploymentPath(deploymentId) + METADATA_SUBPATH + TAG_SUB_PATH;
        URI uri = new URI(url);
        Response response = httpClient.sendPostRequest(uri, jsonMapper.writeValueAsBytes(deploymentTag), JSON_CONTENT_TYPE);
        // Both 201 and 200 are listed as accepted for adding a tag.
        checkResponse(response, url, 201, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), DeploymentSummary.class);
    }

    public DeploymentSummary removeTagMetadata(String deploymentId, DeploymentTag deploymentTag)
            throws URISyntaxException, SvpServerProxyException, IOException {
        // The tag name is put into the path raw, then encodePath percent-encodes characters such
        // as spaces that new URI would reject; the unencoded form is what appears in error
        // messages.
        String url = deploymentPath(deploymentId) + METADATA_SUBPATH + TAG_SUB_PATH + "/" + deploymentTag.getName();
        URI uri = URI.create(URIUtil.encodePath(url));
        Response response = httpClient.sendDeleteRequest(uri);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), DeploymentSummary.class);
    }

    public DeploymentSummary getTagsForDeployment(String deploymentId)
            throws URISyntaxException, SvpServerProxyException, IOException {
        String url = deploymentPath(deploymentId) + METADATA_SUBPATH + TAG_SUB_PATH;
        URI uri = new URI(url);
        Response response = httpClient.sendGetRequest(uri);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), DeploymentSummary.class);
    }

    /**
     * The body is mapped to the concrete serializable exchange class and returned through the
     * MessageExchange interface.
     */
    public MessageExchange getMessageExchange(String deploymentId, long msgExchId) throws URISyntaxException, SvpServerProxyException,
            IOException {
        String url = deploymentPath(deploymentId) + "/results/log/" + msgExchId;
        URI uri = new URI(url);
        Response response = httpClient.sendGetRequest(uri);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), SerializableMockResultMessageExchange.class);
    }

    public DeploymentSummary startVirt(String deploymentID)
            throws URISyntaxException, IOException, SvpServerProxyException {
        String url = deploymentPath(deploymentID) + "/start";
        URI uri = new URI(url);
        // Start and stop are body-less PUTs to subpaths of the deployment, and each returns the
        // deployment's updated summary.
        Response response = httpClient.sendPutRequest(uri);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), DeploymentSummary.class);
    }

    public DeploymentSummary stopVirt(String deploymentID)
            throws URISyntaxException, IOException, SvpServerProxyException {
        String url = deploymentPath(deploymentID) + "/stop";
        URI uri = new URI(url);
        Response response = httpClient.sendPutRequest(uri);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), DeploymentSummary.class);
    }

    public List<SerializableMockResultMessageExchange> getTransactionLog(String deploymentID)
            throws URISyntaxException, IOException, SvpServerProxyException {
        String url = deploymentPath(deploymentID) + "/transaction-log";
        URI uri = new URI(url);
        Response response = httpClient.sendGetRequest(uri);
        checkResponse(response, url, 200);
        // The anonymous TypeReference keeps the element type so Jackson builds a list of exchanges
        // rather than of maps.
        return jsonMapper.readValue(response.readEntity(InputStream.class),
                new TypeReference<List<SerializableMockResultMessageExchange>>() {
                });
    }

    /**
     * Called through the event bus registration made in the constructor; it overwrites whatever
     * flag checkResponse last set.
     */
    @Handler
    public void onVirtServerChanged(VirtServerChangedMessage virtServerChangedMessage) {
        this.autoRequestServiceVLogin = virtServerChangedMessage.isAutoRequest();
    }

    public DeploymentListResponse getDeployments()
            throws URISyntaxException, IOException, SvpServerProxyException {
        URI uri = new URI(deploymentUrl);
        // The header map is built once, so the retry below resends the same Client value even if
        // the login changes the flag.
        MultivaluedMap<String, Object> headers = getClientIdentificationHeader();

        Response response = httpClient.sendGetRequest(uri, headers);
        // One retry on 401: the first response is closed, saved credentials are applied, and the
        // request is sent again; a second 401 falls to checkResponse and raises the unauthorized
        // exception.
        if (response.getStatus() == 401) {
            response.close();
            loginWithSavedCredentials();
            response = httpClient.sendGetRequest(uri, headers);
        }
        checkResponse(response, deploymentUrl, 200);
        JsonNode rootNode = jsonMapper.readTree(response.readEntity(InputStream.class));
        // The body is an object whose keys contain spaces; the summary list is taken from one key
        // and mapped separately below.
        JsonNode deploymentNode = rootNode.get("Deployment Summary List");
        int concurrentVirtAllowed = rootNode.get("Number of Concurrent Running Virts Allowed").asInt();
        JsonNode expiryInformationNode = rootNode.get("Expiry Information");
        // Missing expiry information becomes the text "N/A".
        String expiryInformation = expiryInformationNode != null ?
                expiryInformationNode.asText() : "N/A";

        TypeReference<List<DeploymentSummary>> typeReference = new TypeReference<List<DeploymentSummary>>() {
        };
        // traverse() feeds the already-parsed subtree back to Jackson, so the list is mapped
        // without reparsing the stream.
        List<DeploymentSummary> deployments = jsonMapper.readValue(deploymentNode.traverse(), typeReference);
        return new DeploymentListResponse(concurrentVirtAllowed, deployments, expiryInformation);
    }

    public List<ActivityLog> getActivityLogs()
            throws URISyntaxException, IOException, SvpServerProxyException {
        String url = baseUrl + ACTIVITY_SUB_PATH;
        URI uri = new URI(url);
        Response response = httpClient.sendGetRequest(uri);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), new TypeReference<List<ActivityLog>>() {
        });
    }

    public DeleteVirtResponse deleteVirt(String deploymentId) throws SvpServerProxyException, IOException, URISyntaxException {
        String url = deploymentPath(deploymentId);
        URI uri = new URI(url);
        Response response = httpClient.sendDeleteRequest(uri);
        checkResponse(response, url, 200);
        // Closing before reading the status is fine, since the status stays on the response
        // object.
        response.close();
        // Only 200 or 201 get past checkResponse here; 200 maps to success and 201 to a failure
        // reading "Status code 201".
        return response.getStatus() == 200 ?
                DeleteVirtResponse.successfulResponse() :
                DeleteVirtResponse.failure("Status code " + response.getStatus());
    }

    private String deploymentPath(String deploymentId) {
        return deploymentUrl + "/" + deploymentId;
    }

    /**
     * The content stream is returned open inside VirtDownloadData, so the caller reads and closes
     * it.
     */
    public VirtDownloadData getProjectContent(String deploymentId)
            throws URISyntaxException, IOException, SvpServerProxyException {
        String url = deploymentPath(deploymentId) + VIRT_SUB_PATH;
        URI uri = new URI(url);
        Response response = httpClient.sendGetRequest(uri);
        checkResponse(response, url, 200);
        MultivaluedMap<String, Object> headers = response.getHeaders();
        Object autoStartValue = headers.getFirst(AUTO_START_HEADER_NAME);
        // A missing header means false; Boolean.valueOf ignores case, so "TRUE" and "true" both
        // give true.
        boolean autoStartVirt = autoStartValue != null ? Boolean.valueOf(autoStartValue.toString()) : false;
        return new VirtDownloadData(response.readEntity(InputStream.class), autoStartVirt);
    }

    public List<DeploymentTag> getTags()
            throws URISyntaxException, IOException, SvpServerProxyException {
        String url = baseUrl + TAG_SUB_PATH;
        URI uri = new URI(url);
        Response response = httpClient.sendGetRequest(uri);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), new TypeReference<List<DeploymentTag>>() {
        });
    }

    public List<DeploymentTagUsage> getDeploymentTagsUsage()
            throws URISyntaxException, SvpServerProxyException, IOException {
        // The showUsage query asks the tag endpoint for usage counts, and the Client header is
        // sent as with the deployment list.
        String url = baseUrl + TAG_SUB_PATH + "?showUsage=true";
        URI uri = new URI(url);
        MultivaluedMap<String, Object> headers = getClientIdentificationHeader();
        Response response = httpClient.sendGetRequest(uri, headers);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), new TypeReference<List<DeploymentTagUsage>>() {
        });
    }

    public DeploymentTag createTag(DeploymentTag deploymentTag)
            throws URISyntaxException, IOException, SvpServerProxyException {
        String url = baseUrl + TAG_SUB_PATH;
        URI uri = new URI(url);
        Response response = httpClient.sendPostRequest(uri, jsonMapper.writeValueAsBytes(deploymentTag), JSON_CONTENT_TYPE);
        checkResponse(response, url, 201, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), DeploymentTag.class);
    }

    public DeploymentTag updateTag(DeploymentTag oldTag, DeploymentTag deploymentTag)
            throws URISyntaxException, IOException, SvpServerProxyException {
        // The path uses the old tag name while the body carries the new tag, which allows
        // renaming.
        String url = baseUrl + TAG_SUB_PATH + "/" + oldTag.getName();
        URI uri = URI.create(URIUtil.encodePath(url));
        Response response = httpClient.sendPutRequest(uri, jsonMapper.writeValueAsBytes(deploymentTag), JSON_CONTENT_TYPE);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), DeploymentTag.class);
    }

    public void deleteTag(DeploymentTag deploymentTag)
            throws URISyntaxException, IOException, SvpServerProxyException {
        String url = baseUrl + TAG_SUB_PATH + "/" + deploymentTag.getName();
        URI uri = URI.create(URIUtil.encodePath(url));
        Response response = httpClient.sendDeleteRequest(uri);
        checkResponse(response, url, 200);
        response.close();
    }

    public String login(String username, String password, boolean isAutomatic)
            throws IOException, SvpServerProxyException {
        String url = v3BaseUrl + LOGIN_PATH;
        URI uri = URI.create(URIUtil.encodePath(url));
        AuthItem authData = new AuthItem(username, password);
        Response response = httpClient.sendPostRequest(uri, jsonMapper.writeValueAsBytes(authData), JSON_CONTENT_TYPE);
        // Buffering lets the entity be read here as an AuthResponse and read again by
        // checkResponse when it builds an error message.
        response.bufferEntity();
        //The response may carry no login ticket.
        AuthResponse authResponse = response.readEntity(AuthResponse.class);
        String loginTicket = null;
        if (authResponse != null) {
            loginTicket = authResponse.getLoginTicket();
            // For automatic logins the ticket is saved under the token key before the status is
            // checked; when the ticket is absent, null is written.
            if (isAutomatic) {
                ApplicationEnvironment.getSettings().setString(tokenSettingsKey, loginTicket);
            }
        }
        checkResponse(response, url, 200);
        return loginTicket;
    }

    public String login(String username, String password)
            throws IOException, SvpServerProxyException {
        // The two-argument form counts as automatic, so the returned ticket is also saved in the
        // settings.
        return login(username, password, true);
    }

    public void logout()
            throws IOException, SvpServerProxyException {
        String url = v3BaseUrl + LOGOUT_PATH;
        URI uri = URI.create(URIUtil.encodePath(url));
        Response response = httpClient.sendPostWithoutBodyRequest(uri);
        // The token and password are cleared locally before the status check, so they are removed
        // even when the server rejects the logout.
        ApplicationEnvironment.getSettings().setString(tokenSettingsKey, null);
        ApplicationEnvironment.getSettings().setString(passwordSettingsKey, null);
        checkResponse(response, url, 200);
        response.close();
    }

    /**
     * Skips checkResponse, so no exception is thrown and the login flag is untouched; any status
     * other than 200 yields an empty AuthDetails.
     */
    public AuthDetails getVirtServerAuthDetails()
            throws URISyntaxException, IOException {
        URI uri = new URI(host + IAM_DETAILS_PATH);
        Response response = httpClient.sendGetRequest(uri);
        //Buffering the responseStream to be able to read it multiple times
        response.bufferEntity();
        if (response.getStatus() == 200) {
            return jsonMapper.readValue(response.readEntity(InputStream.class), AuthDetails.class);
        } else {
            return new AuthDetails();
        }
    }

    /**
     * The path is fixed to v3 whatever updateAPIHost chose, matching login and logout.
     */
    public UserInformation getOidcUserInfo() throws IOException, SvpServerProxyException {
        String url = v3BaseUrl + SELF_INFORMATION_PATH;
        URI uri = URI.create(URIUtil.encodePath(url));
        Response response = httpClient.sendGetRequest(uri);
        checkResponse(response, url, 200);
        return jsonMapper.readValue(response.readEntity(InputStream.class), UserInformation.class);
    }

    /**
     * Keeps its own copies of both values so a change to one key can be combined with the other
     * when rebuilding authentication.
     */
    private class VirtServerAuthenticationChangeListener implements SettingsListener {
        private String username;
        private String password;

        public VirtServerAuthenticationChangeListener(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public void settingChanged(String name, String newValue, String oldValue) {
            // Only the two keys for this client's host react; changes to other settings, including
            // the token, are ignored.
            if (name.equals(usernameSettingsKey)) {
                username = newValue;
                setAuthorizationHeaderValue(username, password);
            } else if (name.equals(passwordSettingsKey)) {
                password = newValue;
                setAuthorizationHeaderValue(username, password);
            }
        }

        @Override
        public void settingsReloaded() {
            username = ApplicationEnvironment.getSettings().getString(usernameSettingsKey, null);
            password = ApplicationEnvironment.getSettings().getString(passwordSettingsKey, null);
            setAuthorizationHeaderValue(username, password);
        }
    }

    /**
     * Checks run in a fixed order: server errors, then authentication and lockout errors, then
     * plain success, then the caller's extra expected codes. For example, getServerInfo passes
     * none, so a 204 there throws "Unexpected status code ... Expected: []".
     */
    private void checkResponse(Response response, String requestedUrl, final int... expectedStatuses)
            throws SvpServerProxyException, IOException {
        // 500, 409 and 501 throw the generic exception with the body's "error" text, and the login
        // flag is left as it was.
        if (response.getStatus() == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode() ||
                response.getStatus() == Response.Status.CONFLICT.getStatusCode() ||
                response.getStatus() == Response.Status.NOT_IMPLEMENTED.getStatusCode()) {
            throw new SvpServerProxyException(
                    tryExtractErrorMessageFromJson(IOUtils.toString(response.readEntity(InputStream.class))));
        }
        // Authentication failures and the three custom statuses first switch to manual login, so
        // later listings send the manual Client value.
        if (response.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode() ||
                response.getStatus() == Response.Status.FORBIDDEN.getStatusCode()) {
            ensureManualLoginAttempt();
            throw new SvpServerUnauthorizedProxyException(tryExtractErrorMessageFromJson(IOUtils.toString(response.readEntity(InputStream.class))));
        }
        if (response.getStatus() == PASSWORD_COMPLEXITY_EXCEPTION_STATUS) {
            ensureManualLoginAttempt();
            throw new SvpServerPasswordComplexityException(tryExtractErrorMessageFromJson(IOUtils.toString(response.readEntity(InputStream.class))));
        }
        if (response.getStatus() == LOCKOUT_WARNING_STATUS) {
            ensureManualLoginAttempt();
            throw new SvpServerLockoutWarningException(tryExtractErrorMessageFromJson(IOUtils.toString(response.readEntity(InputStream.class))));
        }
        if (response.getStatus() == LOCKOUT_ERROR_STATUS) {
            ensureManualLoginAttempt();
            throw new SvpServerLockoutErrorException(tryExtractErrorMessageFromJson(IOUtils.toString(response.readEntity(InputStream.class))));
        }
        // 200 and 201 return before the expected list is consulted, so they succeed even for
        // callers that expect only one of them.
        if (response.getStatus() == Response.Status.OK.getStatusCode() ||
                response.getStatus() == Response.Status.CREATED.getStatusCode()) {
            ensureAutomaticLoginAttempt();
            return;
        }
        // A status in the expected list other than 200 or 201 returns silently and leaves the
        // login flag unchanged.
        if (!ArrayUtils.contains(expectedStatuses, response.getStatus())) {
            String defaultMessage = String.format("Unexpected status code for '%s'(%d). Expected: %s",
                    requestedUrl, response.getStatus(), Arrays.stream(expectedStatuses).boxed().collect(Collectors.toList()));
            String message;
            try {
                // Tries the server's structured error message first; any failure to read or map
                // the body falls back to the formatted default, and the status goes into the
                // exception.
                VirtServerError virtServerError = jsonMapper.readValue(response.readEntity(InputStream.class), VirtServerError.class);
                message = virtServerError.getMessage();
            } catch (Exception e) {
                message = defaultMessage;
            }
            throw new SvpServerProxyException(message, response.getStatus());
        }
    }

    private void ensureAutomaticLoginAttempt() {
        this.autoRequestServiceVLogin = true;
    }

    private void ensureManualLoginAttempt() {
        this.autoRequestServiceVLogin = false;
    }

    /**
     * Only the settings listener is removed here.
     */
    public void release() {
        if (passwordChangeListener != null) {
            ApplicationEnvironment.getSettings().removeSettingsListener(passwordChangeListener);
        }
    }

    /**
     * Returns the "error" field of a JSON object, for example {"error":"Locked"} gives "Locked"; a
     * JSON body without that field, or a non-JSON body, is returned whole.
     */
    private String tryExtractErrorMessageFromJson(String responseBody) {
        if (JsonUtil.isValidJson(responseBody)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(responseBody);
                return jsonObject.getString("error");
            } catch (JSONException e) {
                return responseBody;
            }
        }
        return responseBody;
    }

    /**
     * The value is taken from the flag at call time, for example "ServiceVAuto" after a successful
     * response.
     */
    private MultivaluedMap<String, Object> getClientIdentificationHeader() {
        MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
        headers.put(CLIENT_IDENTIFICATION_HEADER,
                autoRequestServiceVLogin ? Collections.singletonList(SERVICE_V_AUTO_REQUEST_HEADER) : Collections.singletonList(SERVICE_V_MANUAL_REQUEST_HEADER));
        return headers;
    }

    public void loginWithSavedCredentials()
            throws SvpServerProxyException, IOException {
        String token = ApplicationEnvironment.getSettings().getString(tokenSettingsKey, null);
        String username = ApplicationEnvironment.getSettings().getString(usernameSettingsKey, null);
        String password = ApplicationEnvironment.getSettings().getString(passwordSettingsKey, null);
        // Both username and password must be saved; without a token only the client's
        // authentication filter is rebuilt, while a saved token triggers a full automatic login
        // that stores a new ticket.
        if (username != null && password != null) {
            if (token == null) {
                setAuthorizationHeaderValue(username, password);
            } else {
                login(username, password);
            }
        } else {
            // Without saved credentials the method only logs a warning, so the retry in
            // getDeployments resends with unchanged authentication.
            logger.warn("Could not log in with saved credentials, there were no stored credentials.");
        }
    }

    /**
     * The body is discarded, so the call's only effects are the exceptions and the login flag
     * update made by checkResponse.
     */
    public void getServerInfo() throws SvpServerProxyException, IOException, URISyntaxException {
        Response response = httpClient.sendGetRequest(new URI(host + API_V3_PATH + INFO_ABOUT_PATH));
        checkResponse(response, host + API_V3_PATH + INFO_ABOUT_PATH);
        response.close();
    }
}
