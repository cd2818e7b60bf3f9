/*
 * Talks to a virtualization server's REST API on one host: deploying, updating, starting, stopping
 * and deleting virts, managing tags and deployment metadata, reading logs and logging in. Each
 * public call builds a URL from base paths derived from the host, sends it through the shared
 * Jersey client, passes the response through checkResponse, and maps the JSON body with one shared
 * Jackson mapper. checkResponse also flips autoRequestServiceVLogin, which picks the Client header
 * sent by getDeployments and getDeploymentTagsUsage; a VirtServerChangedMessage on the event bus
 * can set it too. Credentials come from application settings keyed by host, and an inner settings
 * listener rebuilds authentication when they change; release unregisters that listener.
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
import com.welvitro.servicev.core.ApiVersionLoader;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.core.model.AuthItem;
import com.welvitro.servicev.core.model.AuthResponse;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.DeploymentTagUsage;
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

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves one host; every URL and settings key is fixed from that host at
 * construction.
 */
public class SvpServerClient {

	/**
	 * Re-initialized in place by setAuthorizationHeaderValue, which calls init before setting up
	 * the authentication filter again.
	 */
	private JerseyHttpClient httpClient;
	/**
	 * Unknown JSON properties are ignored so extra server fields do not fail a read, and
	 * JavaTimeModule lets java.time fields deserialize.
	 */
	private final ObjectMapper jsonMapper;

	public static final String VIRT_SERVER_USERNAME_SETTINGS_PREFIX = "VirtServerUsername@";
	public static final String VIRT_SERVER_PASSWORD_SETTINGS_PREFIX = "VirtServerPassword@";
	public static final String VIRT_SERVER_TOKEN = "VirtServerToken@";
	private final String baseUrl;
	private final String v3BaseUrl;

	/**
	 * Read by getProjectContent to tell the caller whether the downloaded virt should be started.
	 */
	public static final String AUTO_START_HEADER_NAME = "X-Auto-Start-Virt";

	public static final String METADATA_SUBPATH = "/metadata";

	private final String usernameSettingsKey;
	private final String passwordSettingsKey;
	private final String tokenSettingsKey;
	/**
	 * Kept so release can remove the same instance from the settings.
	 */
	private final VirtServerAuthenticationChangeListener passwordChangeListener;

	private static final String CONTENT_TYPE = "application/ready-api-project-zip";
	private static final String JSON_CONTENT_TYPE = "application/json";
	/**
	 * Versioned from ApiVersionLoader, while login always uses the fixed v3 path below.
	 */
	private static final String API_BASE_PATH = "/api/" + ApiVersionLoader.VERSION;
	private static final String DEPLOYMENT_SUB_PATH = "/deployments";
	private static final String ACTIVITY_SUB_PATH = "/info/activity-log";
	private static final String TAG_SUB_PATH = "/tags";
	private static final String VIRT_SUB_PATH = "/virt";
	/**
	 * The virt id is appended to this as given, with no encoding.
	 */
	private static final String VIRT_ID_QUERY_PARAMETER = "?virtID=";

	private static final String PROJECT_PASSWORD_HEADER = "projectPassword";

	/**
	 * Non-standard statuses that checkResponse maps to lockout and password-complexity exceptions.
	 */
	private static final int LOCKOUT_ERROR_STATUS = 430;
	private static final int LOCKOUT_WARNING_STATUS = 420;
	private static final int PASSWORD_COMPLEXITY_EXCEPTION_STATUS = 432;

	/**
	 * Values for the Client header: the auto value while autoRequestServiceVLogin is true, the
	 * manual one otherwise.
	 */
	private static final String SERVICE_V_AUTO_REQUEST_HEADER = "ServiceVAuto";
	private static final String SERVICE_V_MANUAL_REQUEST_HEADER = "ServiceV";
	private static final String CLIENT_IDENTIFICATION_HEADER = "Client";

	static final String API_V3_BASE_PATH = "/api/v3";
	static final String ABOUT_SUB_PATH = "/info/about";
	static final String LOGIN_SUB_PATH = "/users/login";

	private final String deploymentUrl;

	private final String host;

	/**
	 * True after construction and after any 200 or 201 response; false after 401, 403, 420, 430 or
	 * 432; also set from VirtServerChangedMessage.
	 */
	private boolean autoRequestServiceVLogin;

	private static Logger logger = LoggerFactory.getLogger(SvpServerClient.class);

	public SvpServerClient(String host, JerseyHttpClient httpClient, boolean authenticate) throws KeyManagementException,
			NoSuchAlgorithmException {
		this.httpClient = httpClient;
		this.jsonMapper = new ObjectMapper();
		this.jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		this.jsonMapper.registerModule(new JavaTimeModule());

		baseUrl = host + API_BASE_PATH;
		v3BaseUrl = host + API_V3_BASE_PATH;
		this.usernameSettingsKey = VIRT_SERVER_USERNAME_SETTINGS_PREFIX + host;
		this.passwordSettingsKey = VIRT_SERVER_PASSWORD_SETTINGS_PREFIX + host;
		this.tokenSettingsKey = VIRT_SERVER_TOKEN + host;
		this.deploymentUrl = baseUrl + DEPLOYMENT_SUB_PATH;
		this.host = host;

		String currentUsername = ApplicationEnvironment.getSettings().getString(usernameSettingsKey, null);
		String currentPassword = ApplicationEnvironment.getSettings().getString(passwordSettingsKey, null);
		passwordChangeListener = new VirtServerAuthenticationChangeListener(currentUsername, currentPassword);
		// init runs before the filter is set up, the same order setAuthorizationHeaderValue keeps.
		this.httpClient.init();
		if (authenticate) {
			this.httpClient.initAuthenticationFilter("", "", host, true);
		}
		// Registered only after the client is ready, because a settings change immediately
		// rebuilds it.
		ApplicationEnvironment.getSettings().addSettingsListener(passwordChangeListener);
		autoRequestServiceVLogin = true;

		// Needed so the @Handler method below receives VirtServerChangedMessage events.
		EventBus.getEventBus().register(this);
	}

	/**
	 * Re-reads both settings and applies them with a false flag, without calling init first as
	 * setAuthorizationHeaderValue does.
	 */
	void reinitializeAuthentication() {
		String currentUsername = ApplicationEnvironment.getSettings().getString(usernameSettingsKey, null);
		String currentPassword = ApplicationEnvironment.getSettings().getString(passwordSettingsKey, null);
		httpClient.initAuthenticationFilter(currentUsername, currentPassword, host, false);
	}

	boolean isAuthenticationInitialized() {
		return httpClient.a();
	}

	String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Rebuilds the client and then its filter; a failure is only logged, so calls go on with
	 * whatever state the client has.
	 */
	private void setAuthorizationHeaderValue(String username, String password) {
		try {
			this.httpClient.init();
			this.httpClient.initAuthenticationFilter(username, password, host, false);
		} catch (KeyManagementException | NoSuchAlgorithmException e) {
			logger.error("Could not create new Jersey http Client due to: " + e.getMessage());
		}
	}

	/**
	 * Delegates to the listener, which re-reads both settings and rebuilds authentication.
	 */
	void reloadSettings() throws KeyManagementException, NoSuchAlgorithmException {
		this.passwordChangeListener.settingsReloaded();
	}

	public boolean isJwtAuth() {
		return httpClient.b();
	}

	/**
	 * Passing null sends no projectPassword header.
	 */
	public DeploymentSummary deployVirt(byte[] content, String virtId) throws URISyntaxException, IOException,
			SvpServerProxyException {
		return deployVirt(content, virtId, null);
	}

	/**
	 * POSTs the project zip to deployments?virtId=<id> and expects 201. The password goes
	 * URL-encoded as UTF-8, so "a b&c" is sent as "a+b%26c".
	 */
	public DeploymentSummary deployVirt(byte[] content, String virtId, String password) throws URISyntaxException,
			IOException, SvpServerProxyException {
		StringBuilder urlBuilder = new StringBuilder(deploymentUrl);
		urlBuilder.append(VIRT_ID_QUERY_PARAMETER);
		urlBuilder.append(virtId);
		URI uri = new URI(urlBuilder.toString());

		MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
		if (password != null) {
			headers.put(PROJECT_PASSWORD_HEADER,
					Collections.singletonList(URLEncoder.encode(password, StandardCharsets.UTF_8.name())));
		}

		Response response = httpClient.sendPostRequest(uri, content, CONTENT_TYPE,
				headers);
		checkResponse(response, urlBuilder.toString(), HttpStatus.SC_CREATED);

		return jsonMapper.readValue(response.readEntity(InputStream.class),
				DeploymentSummary.class);
	}

	/**
	 * PUTs the new zip to the deployment path with the same optional encoded password header and
	 * expects 200.
	 */
	public VirtUpdateSummary updateVirt(byte[] content, String virtId, String password) throws URISyntaxException,
			SvpServerProxyException, IOException {
		String updateUrl = deploymentPath(virtId);
		URI uri = new URI(updateUrl);

		MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
		if (password != null) {
			headers.put(PROJECT_PASSWORD_HEADER,
					Collections.singletonList(URLEncoder.encode(password, StandardCharsets.UTF_8.name())));
		}
		Response response = httpClient.sendPutRequest(uri, content, CONTENT_TYPE, headers);
		checkResponse(response, updateUrl, HttpStatus.SC_OK);

		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class),
				VirtUpdateSummary.class);
	}

	/**
	 * Serializes the metadata to JSON and PUTs it to the deployment's /metadata path.
	 */
	public DeploymentSummary updateMetadata(String virId, DeploymentMetadata metadata)
					throws URISyntaxException, SvpServerProxyException, IOException {
		final String updateUrl = deploymentPath(virId) + METADATA_SUBPATH;
		final URI uri = new URI(updateUrl);

		final Response response = httpClient.sendPutRequest(uri, jsonMapper.writeValueAsBytes(metadata), JSON_CONTENT_TYPE);
		checkResponse(response, updateUrl, HttpStatus.SC_OK);

		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class), DeploymentSummary.class);
	}

	/**
	 * POSTs the tag to /metadata/tags and accepts either 201 or 200.
	 */
	public DeploymentSummary addTagMetadata(String virId, DeploymentTag newTag)
					throws URISyntaxException, SvpServerProxyException, IOException {
		final String updateUrl = deploymentPath(virId) + METADATA_SUBPATH + TAG_SUB_PATH;
		final URI uri = new URI(updateUrl);

		final Response response = httpClient.sendPostRequest(uri, jsonMapper.writeValueAsBytes(newTag), JSON_CONTENT_TYPE);
		checkResponse(response, updateUrl, HttpStatus.SC_CREATED, HttpStatus.SC_OK);
		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class), DeploymentSummary.class);
	}

	/**
	 * The raw tag name is appended and the whole path is then encoded, so "my tag" becomes
	 * ".../tags/my%20tag"; error messages show the unencoded path.
	 */
	public DeploymentSummary removeTagMetadata(String virtId, DeploymentTag tagToRemove)
          throws URISyntaxException, SvpServerProxyException, IOException {
		final String updateUrl = deploymentPath(virtId) + METADATA_SUBPATH + TAG_SUB_PATH + "/" + tagToRemove.getName();
		final URI uri = URI.create(URIUtil.encodePath(updateUrl));

		final Response response = httpClient.sendDeleteRequest(uri);
		checkResponse(response, updateUrl, HttpStatus.SC_OK);
		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class), DeploymentSummary.class);
	}

	/**
	 * GETs the deployment's tag list; the server answers with a full DeploymentSummary.
	 */
	public DeploymentSummary getTagsForDeployment(String virtualizationId) throws URISyntaxException,
          SvpServerProxyException, IOException {
		final String getTagsUrl = deploymentPath(virtualizationId) + METADATA_SUBPATH + TAG_SUB_PATH;
		final URI uri = new URI(getTagsUrl);

		final Response response = httpClient.sendGetRequest(uri);
		checkResponse(response, getTagsUrl, HttpStatus.SC_OK);
		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class), DeploymentSummary.class);
	}

	/**
	 * Fetches a single logged exchange at /results/log/<logEntryId> and maps it to the
	 * serializable exchange type.
	 */
	public MessageExchange getMessageExchange(String virtId, long logEntryId) throws URISyntaxException,
			SvpServerProxyException, IOException {
		String messageUrl = deploymentPath(virtId) + "/results/log/" + logEntryId;
		URI uri = new URI(messageUrl);

		Response response = httpClient.sendGetRequest(uri);
		checkResponse(response, messageUrl, HttpStatus.SC_OK);

		return jsonMapper.readValue(response.readEntity(InputStream.class),
				SerializableMockResultMessageExchange.class);
	}

	/**
	 * Bodyless PUT to /start; the returned summary reflects the new state.
	 */
	public DeploymentSummary startVirt(String virtId) throws URISyntaxException, IOException,
			SvpServerProxyException {

		final String startVirtPath = deploymentPath(virtId) + "/start";
		final URI uri = new URI(startVirtPath);

		final Response response = httpClient.sendPutRequest(uri);
		checkResponse(response, startVirtPath, HttpStatus.SC_OK);

		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class),
				DeploymentSummary.class);
	}

	/**
	 * Bodyless PUT to /stop, mirroring startVirt.
	 */
	public DeploymentSummary stopVirt(String virtId) throws URISyntaxException, IOException,
			SvpServerProxyException {
		final String stopVirtPath = deploymentPath(virtId) + "/stop";
		final URI uri = new URI(stopVirtPath);

		final Response response = httpClient.sendPutRequest(uri);
		checkResponse(response, stopVirtPath, HttpStatus.SC_OK);

		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class),
				DeploymentSummary.class);
	}

	/**
	 * The anonymous TypeReference keeps the generic element type so Jackson builds a list of
	 * exchanges instead of maps.
	 */
	public List<SerializableMockResultMessageExchange> getTransactionLog(String virtId) throws URISyntaxException,
			IOException, SvpServerProxyException {
		String logUrl = deploymentPath(virtId) + "/transaction-log";
		URI uri = new URI(logUrl);

		Response response = httpClient.sendGetRequest(uri);
		checkResponse(response, logUrl, HttpStatus.SC_OK);

		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class),
				new TypeReference<List<SerializableMockResultMessageExchange>>() {
				});
	}

	/**
	 * Lets another component decide which Client header the next identified requests carry.
	 */
	@Handler
	@SuppressWarnings("unused")
	public void onVirtServerChanged(VirtServerChangedMessage virtServerChangedMessage) {
		this.autoRequestServiceVLogin = virtServerChangedMessage.isAutoRequest();
	}

	/**
	 * Sends the Client header and reads the body as a tree, because the list, the concurrency
	 * limit and the expiry text sit under separate keys whose names contain spaces.
	 */
	public DeploymentListResponse getDeployments() throws URISyntaxException, IOException, SvpServerProxyException {
		URI uri = new URI(deploymentUrl);
		MultivaluedMap<String, Object> clientTypeHeader = getClientIdentificationHeader();

		Response response = httpClient.sendGetRequest(uri, clientTypeHeader);
		checkResponse(response, deploymentUrl, HttpStatus.SC_OK);

		JsonNode json = jsonMapper.readTree((InputStream) response.readEntity(InputStream.class));

		JsonNode deploymentSummaryListJson = json.get("Deployment Summary List");
		int numberOfConcurrentVirtsAllowed = json.get("Number of Concurrent Running Virts Allowed").asInt();
		JsonNode expirationInfoJson = json.get("Expiry Information");

		// A missing expiry key yields "N/A" instead of failing.
		String expirationInfo = expirationInfoJson != null ? expirationInfoJson.asText() : "N/A";

		TypeReference<List<DeploymentSummary>> ref;
		ref = new TypeReference<List<DeploymentSummary>>() {
		};
		// Only the list node is mapped to DeploymentSummary objects; the other fields were taken
		// out above.
		List<DeploymentSummary> deploymentSummaryList = jsonMapper.readValue(deploymentSummaryListJson.traverse(), ref);

		return new DeploymentListResponse(numberOfConcurrentVirtsAllowed, deploymentSummaryList, expirationInfo);
	}

	/**
	 * GETs the server-wide activity log under the versioned base path.
	 */
	public List<AuditLog> getActivityLogs() throws URISyntaxException, IOException, SvpServerProxyException {
		String url = baseUrl + ACTIVITY_SUB_PATH;
		URI uri = new URI(url);

		Response response = httpClient.sendGetRequest(uri);
		checkResponse(response, url, HttpStatus.SC_OK);

		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class),
				new TypeReference<List<AuditLog>>() {
				});
	}

	/**
	 * After checkResponse only 200 or 201 can remain, so a 201 yields the failure result with its
	 * code; the response is closed because no body is read.
	 */
	public DeleteVirtResponse deleteVirt(String virtID) throws SvpServerProxyException, IOException, URISyntaxException {
		String url = deploymentPath(virtID);
		URI uri = new URI(url);
		final Response response = httpClient.sendDeleteRequest(uri);
		checkResponse(response, url, HttpStatus.SC_OK);
		response.close();

		return response.getStatus() == HttpStatus.SC_OK ? DeleteVirtResponse.successfulResponse() : DeleteVirtResponse
				.failure("Status code " + response.getStatus());
	}

	/**
	 * Appends the id without encoding, e.g. "abc" gives deploymentUrl + "/abc"; most deployment
	 * calls build on this.
	 */
	private String deploymentPath(String virtID) {
		return deploymentUrl + "/" + virtID;
	}

	/**
	 * The stream is returned unread, so the caller consumes it. A missing X-Auto-Start-Virt header
	 * means false, and Boolean.valueOf treats only "true", in any case, as true.
	 */
	public VirtDownloadData getProjectContent(String virtID) throws URISyntaxException, IOException,
			SvpServerProxyException {
		String url = deploymentPath(virtID) + VIRT_SUB_PATH;
		URI uri = new URI(url);

		final Response response = httpClient.sendGetRequest(uri);
		checkResponse(response, url, HttpStatus.SC_OK);

		Object shouldStartHeader = response.getHeaders().getFirst(AUTO_START_HEADER_NAME);
		boolean shouldStart = shouldStartHeader != null ? Boolean.valueOf(shouldStartHeader.toString()) : false;

		return new VirtDownloadData((InputStream) response.readEntity(InputStream.class), shouldStart);
	}

	/**
	 * GETs all tags defined on the server.
	 */
	public List<DeploymentTag> getTags() throws URISyntaxException, IOException, SvpServerProxyException {
		String uri = baseUrl + TAG_SUB_PATH;
		URI safeUri = new URI(uri);

		final Response response = httpClient.sendGetRequest(safeUri);
		checkResponse(response, uri, HttpStatus.SC_OK);

		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class),
						new TypeReference<List<DeploymentTag>>() {
						});
	}

	/**
	 * showUsage=true asks for usage per tag, and the Client header is sent as in getDeployments.
	 */
	public List<DeploymentTagUsage> getDeploymentTagsUsage() throws URISyntaxException,
			SvpServerProxyException, IOException {
		String uri = baseUrl + TAG_SUB_PATH + "?showUsage=true";
		URI safeUri = new URI(uri);
		MultivaluedMap<String, Object> clientTypeHeader = getClientIdentificationHeader();

		Response response = httpClient.sendGetRequest(safeUri, clientTypeHeader);
		checkResponse(response, uri, HttpStatus.SC_OK);

		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class),
						new TypeReference<List<DeploymentTagUsage>>() {
						});
	}

	/**
	 * Accepts 201 or 200 and returns the tag as the server stored it.
	 */
	public DeploymentTag createTag(DeploymentTag tag) throws URISyntaxException, IOException,
			SvpServerProxyException {
		String uri = baseUrl + TAG_SUB_PATH;
		URI safeUri = new URI(uri);

		final Response response = httpClient.sendPostRequest(safeUri, jsonMapper.writeValueAsBytes(tag), JSON_CONTENT_TYPE);
		checkResponse(response, uri, HttpStatus.SC_CREATED, HttpStatus.SC_OK);

		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class), DeploymentTag.class);
	}

	/**
	 * The path is built from the old tag's name and encoded, while the body carries the
	 * replacement tag.
	 */
	public DeploymentTag updateTag(DeploymentTag tag, DeploymentTag newTag) throws URISyntaxException, IOException,
			SvpServerProxyException {
		String uri = baseUrl + TAG_SUB_PATH + "/" + tag.getName();
		URI safeUri = URI.create(URIUtil.encodePath(uri));

		final Response response = httpClient.sendPutRequest(safeUri, jsonMapper.writeValueAsBytes(newTag), JSON_CONTENT_TYPE);
		checkResponse(response, uri, HttpStatus.SC_OK);

		return jsonMapper.readValue((InputStream) response.readEntity(InputStream.class), DeploymentTag.class);
	}

	/**
	 * Closes the response since nothing is read from it.
	 */
	public void deleteTag(DeploymentTag tag) throws URISyntaxException, IOException, SvpServerProxyException {
		String uri = baseUrl + TAG_SUB_PATH + "/" + tag.getName();
		URI safeUri = URI.create(URIUtil.encodePath(uri));

		final Response response = httpClient.sendDeleteRequest(safeUri);
		checkResponse(response, uri, HttpStatus.SC_OK);
		response.close();
	}

	/**
	 * Posts an AuthItem to the fixed v3 login path. The ticket is saved under the host's token key
	 * whenever the body maps to an AuthResponse, and the status is checked only afterwards.
	 */
	public void login(String username, String password) throws IOException, SvpServerProxyException {
		String loginPath = v3BaseUrl + LOGIN_SUB_PATH;
		URI uri = URI.create(URIUtil.encodePath(loginPath));

		Response response = httpClient.sendPostRequest(uri, jsonMapper.writeValueAsBytes(new AuthItem(username, password)), JSON_CONTENT_TYPE);

		// Since the response, at the application level, can be read twice (once to authenticate and another to get the login ticket), the entity needs to be pre-populated
		response.bufferEntity();

		AuthResponse authResponse = response.readEntity(AuthResponse.class);
		if (authResponse != null) {
			ApplicationEnvironment.getSettings().setString(tokenSettingsKey, authResponse.getLoginTicket());
		}

		checkResponse(response, loginPath, HttpStatus.SC_OK);
	}

	/**
	 * Order matters: 500, 409 and 501 throw first without touching the login flag; then
	 * authentication statuses switch to manual login and throw their own exceptions. Any 200 or
	 * 201 passes and switches back to automatic, even if not listed in expectedStatuses. Any other
	 * status passes only if listed.
	 */
	private void checkResponse(Response response, String basePath, int... expectedStatuses) throws SvpServerProxyException, IOException {
		final int status = response.getStatus();
		if (status == HttpStatus.SC_INTERNAL_SERVER_ERROR || status == HttpStatus.SC_CONFLICT
						|| status == HttpStatus.SC_NOT_IMPLEMENTED) {
			// The body is read as text and, when it is JSON with an "error" field, reduced to that
			// field.
			throw new SvpServerProxyException(tryExtractErrorMessageFromJson(IOUtils
							.toString((InputStream) response.readEntity(InputStream.class))));
		}

		if (response.getStatus() == HttpStatus.SC_UNAUTHORIZED || response.getStatus() == HttpStatus.SC_FORBIDDEN) {
			ensureManualLoginAttempt();
			throw new SvpServerUnauthorizedProxyException(tryExtractErrorMessageFromJson(IOUtils
							.toString((InputStream) response.readEntity(InputStream.class))));

		} else if (response.getStatus() == PASSWORD_COMPLEXITY_EXCEPTION_STATUS) {
			ensureManualLoginAttempt();
			throw new SvpServerPasswordComplexityException(tryExtractErrorMessageFromJson(IOUtils
							.toString((InputStream) response.readEntity(InputStream.class))));

		} else if (response.getStatus() == LOCKOUT_WARNING_STATUS) {
			ensureManualLoginAttempt();
			throw new SvpServerLockoutWarningException(tryExtractErrorMessageFromJson(IOUtils
							.toString((InputStream) response.readEntity(InputStream.class))));

		} else if (response.getStatus() == LOCKOUT_ERROR_STATUS) {
			ensureManualLoginAttempt();
			throw new SvpServerLockoutErrorException(tryExtractErrorMessageFromJson(IOUtils
							.toString((InputStream) response.readEntity(InputStream.class))));

		} else if (response.getStatus() == HttpStatus.SC_OK || response.getStatus() == HttpStatus.SC_CREATED) {
			ensureAutomaticLoginAttempt();
		} else if (!ArrayUtils.contains(expectedStatuses, response.getStatus())) {
			// For a 404 on the tags URL with 200 expected this reads "Unexpected status code for
			// '<url>'(404). Expected: [200]".
			String defaultMessage = String.format("Unexpected status code for '%s'(%d). Expected: %s", basePath, response.getStatus(), Arrays.stream(expectedStatuses).boxed().collect(Collectors.toList()));
			String errorMessage;
			try {
				// Any failure to read a VirtServerError, including an empty or non-JSON body,
				// falls back to the default message.
				errorMessage = jsonMapper.readValue((InputStream) response.readEntity(InputStream.class),
								VirtServerError.class).getMessage();
			} catch (Exception e) {
				errorMessage = defaultMessage;
			}
			throw new SvpServerProxyException(errorMessage, response.getStatus());
		}
	}

	private void ensureAutomaticLoginAttempt() {
		autoRequestServiceVLogin = true;
	}

	private void ensureManualLoginAttempt() {
		autoRequestServiceVLogin = false;
	}

	/**
	 * Removes only the settings listener; call it when the client is discarded so settings changes
	 * stop rebuilding it.
	 */
	public void release() {
		if (passwordChangeListener != null) {
			ApplicationEnvironment.getSettings().removeSettingsListener(passwordChangeListener);
		}
	}

	/**
	 * Caches the last known username and password so that a change to one setting is applied
	 * together with the current value of the other.
	 */
	private class VirtServerAuthenticationChangeListener implements SettingsListener {

		private String username;
		private String password;

		public VirtServerAuthenticationChangeListener(String currentUsername, String currentPassword) {
			this.username = currentUsername;
			this.password = currentPassword;
		}

		/**
		 * Settings for other hosts or names are ignored; a password change is applied with the
		 * cached username, and a username change with the cached password.
		 */
		@Override
		public void settingChanged(String name, String newValue, String oldValue) {
			if (name.equals(SvpServerClient.this.usernameSettingsKey)) {
				this.username = newValue;
				setAuthorizationHeaderValue(this.username, this.password);
			} else if (name.equals(SvpServerClient.this.passwordSettingsKey)) {
				this.password = newValue;
				setAuthorizationHeaderValue(this.username, this.password);
			}
		}

		/**
		 * Re-reads both values from settings rather than trusting the cache, then rebuilds
		 * authentication once.
		 */
		@Override
		public void settingsReloaded() {
			this.username = ApplicationEnvironment.getSettings().getString(usernameSettingsKey, null);
			this.password = ApplicationEnvironment.getSettings().getString(passwordSettingsKey, null);
			setAuthorizationHeaderValue(this.username, this.password);
		}
	}

	/**
	 * {"error":"Locked"} gives "Locked"; valid JSON without a string "error" field makes getString
	 * throw, so the raw text is returned, as it is for non-JSON text.
	 */
	private String tryExtractErrorMessageFromJson(String errorMessage) {
		if (JsonUtil.isValidJson(errorMessage)) {
			try {
				JSONObject jsonObject = new JSONObject(errorMessage);
				return jsonObject.getString("error");
			} catch (JSONException e) {
				return errorMessage;
			}
		}
		return errorMessage;
	}

	/**
	 * Builds a fresh map on each call so the header reflects the flag at send time.
	 */
	private MultivaluedMap<String, Object> getClientIdentificationHeader() {
		MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
		String headerValue = autoRequestServiceVLogin ? SERVICE_V_AUTO_REQUEST_HEADER : SERVICE_V_MANUAL_REQUEST_HEADER;
		headers.put(CLIENT_IDENTIFICATION_HEADER, Collections.singletonList(headerValue));
		return headers;
	}
}
