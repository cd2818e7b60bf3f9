/*
 * Holds one REST mock action's method, resource path and responses in its RESTMockActionConfig,
 * wrapping each response config in a RestMockResponse when the action is built and when a response
 * is added. The service scores request paths against the action with matchPath to pick it. Record
 * mode feeds routed results into addResponseFromResult, which builds a response through
 * addNewMockResponse. When the service records for conditional match, it also adds a query match,
 * which switches dispatching to QUERY_MATCH. Response additions and removals are reported to the
 * owning RestMockService, read from the parent.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.support.BaseMockResult;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A REST mock action: the responses for one HTTP method on one resource path (below the mock
 * service's path). Path segments written as {name} match any value.
 */
public class RestMockAction extends AbstractMockOperation<RESTMockActionConfig, RestMockResponse>
		implements MockOperation<RestMockRequest, RestMockResponse> {
	public static final String ICON_NAME = "/mockOperation.png";
	/**
	 * Header names are compared in lower case, so Content-Type and content-type are both left out;
	 * the content type still reaches the response as its media type.
	 */
	private static final Set<String> NOT_RECORDED_HEADERS = new HashSet<>(Arrays.asList("content-length", "transfer-encoding",
			"connection", "date", "content-type"));

	public RestMockAction(RestMockService mockService, RESTMockActionConfig config) {
		super(config, mockService, ICON_NAME);
		// Wraps each stored response config, in config order, as a response of this action.
		for (RESTMockResponseConfig responseConfig : config.getResponseList()) {
			addMockResponse(new RestMockResponse(this, responseConfig));
		}
	}

	@Override
	public RestMockService getMockService() {
		// The parent given to the base constructor is the RestMockService passed in, so the cast
		// holds for actions built here.
		return (RestMockService) getParent();
	}

	public RestRequestInterface.HttpMethod getMethod() {
		String method = getConfig().getMethod();
		// A missing method reads as GET; a stored name is upper-cased first, so "post" gives POST,
		// while a name that is no HttpMethod makes valueOf throw IllegalArgumentException.
		return method == null ? RestRequestInterface.HttpMethod.GET : RestRequestInterface.HttpMethod.valueOf(method.toUpperCase());
	}

	public void setMethod(RestRequestInterface.HttpMethod method) {
		getConfig().setMethod(method.name());
	}

	public String getResourcePath() {
		String path = getConfig().getResourcePath();
		// Null or empty gives "/", and a path without a leading slash gets one, so "users" reads
		// as "/users".
		if (path == null || path.isEmpty()) {
			return "/";
		}
		return path.startsWith("/") ? path : "/" + path;
	}

	public void setResourcePath(String resourcePath) {
		// The old value is read, already normalized, before the config changes, so listeners get
		// the previous path and the new value as given.
		String old = getResourcePath();
		getConfig().setResourcePath(resourcePath);
		notifyPropertyChanged("resourcePath", old, resourcePath);
	}

	/**
	 * How well a request path (relative to the service path) fits this action: 2 for the same
	 * path, 1 when it fits the path's {name} segments, 0 when it does not fit.
	 */
	public int matchPath(String relativePath) {
		// Slashes at both ends are dropped first, so "/users/{id}/" and "users/42" compare as
		// "users/{id}" and "users/42".
		String resourcePath = trimSlashes(getResourcePath());
		String requestPath = trimSlashes(relativePath);
		// Exact text wins before any template check: a root resource "/" and a request path ""
		// both trim to "" and score 2.
		if (resourcePath.equals(requestPath)) {
			return 2;
		}
		String[] resourceParts = resourcePath.split("/");
		String[] requestParts = requestPath.split("/");
		// Segment counts must agree, so "users/{id}" never fits "users/42/orders".
		if (resourceParts.length != requestParts.length) {
			return 0;
		}
		for (int i = 0; i < resourceParts.length; i++) {
			String part = resourceParts[i];
			// A whole segment in braces matches any value: for "users/{id}" against "users/42",
			// users equals users and {id} takes 42, so the result is 1.
			boolean template = part.startsWith("{") && part.endsWith("}");
			if (!template && !part.equals(requestParts[i])) {
				return 0;
			}
		}
		return 1;
	}

	private static String trimSlashes(String path) {
		// Null counts as an empty path; every leading and trailing slash goes, so "//a/b//"
		// becomes "a/b".
		String result = path == null ? "" : path;
		while (result.startsWith("/")) {
			result = result.substring(1);
		}
		while (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	public RestMockResponse addNewMockResponse(String name) {
		RESTMockResponseConfig responseConfig = getConfig().addNewResponse();
		responseConfig.setName(name);
		responseConfig.setHttpResponseStatus("200");
		responseConfig.setMediaType(RestMockResponse.DEFAULT_MEDIA_TYPE);
		RestMockResponse response = new RestMockResponse(this, responseConfig);
		addMockResponse(response);
		// The first response added to an action becomes its default; later ones leave the default
		// as it is.
		if (getMockResponseCount() == 1) {
			setDefaultResponse(name);
		}
		// The service's event is fired only after the response has been added to the action.
		getMockService().fireMockResponseAdded(response);
		return response;
	}

	@Override
	public void removeMockResponse(RestMockResponse mockResponse) {
		super.removeMockResponse(mockResponse);
		getMockService().fireMockResponseRemoved(mockResponse);
	}

	protected void removeResponseConfig(int index) {
		getConfig().removeResponse(index);
	}

	/**
	 * Adds a response holding the status, content type, headers and body of a routed result.
	 */
	public void addResponseFromResult(MockResult mockResult) {
		// The number is the count before adding plus one, so with two responses the new one is
		// "Recorded Response 3"; the status 200 and default media type set by addNewMockResponse
		// are overwritten next.
		RestMockResponse response = addNewMockResponse("Recorded Response " + (getMockResponseCount() + 1));
		response.setResponseHttpStatus(mockResult.getStatusCode());
		// Only a BaseMockResult carries a response content type; otherwise the default media type
		// stays.
		if (mockResult instanceof BaseMockResult && ((BaseMockResult<?, ?>) mockResult).getResponseContentType() != null) {
			response.setMediaType(((BaseMockResult<?, ?>) mockResult).getResponseContentType());
		}
		StringToStringsMap headers = new StringToStringsMap();
		StringToStringsMap resultHeaders = mockResult.getResponseHeaders();
		for (String name : resultHeaders.keySet()) {
			if (!NOT_RECORDED_HEADERS.contains(name.toLowerCase())) {
				headers.put(name, resultHeaders.get(name));
			}
		}
		response.setResponseHeaders(headers);
		response.setResponseContent(mockResult.getResponseContent());
		// A query match is added only when the service records for conditional match and the
		// request is a RestMockRequest.
		if (getMockService().isRecordedForConditionalMatch() && mockResult.getMockRequest() instanceof RestMockRequest) {
			addConditionalMatchFor((RestMockRequest) mockResult.getMockRequest(), response.getName());
		}
	}

	/**
	 * Recording for conditional match: the recorded response is answered again for requests with
	 * the same query parameters, and the action dispatches by these matches.
	 */
	private void addConditionalMatchFor(RestMockRequest request, String responseName) {
		// The match is named after the response and points to it, so each recorded response gets
		// its own match.
		ConditionalMatchModelConfig match = getConfig().addNewConditionalMatch();
		match.setName(responseName);
		match.setResponse(responseName);
		String query = request.getQueryString();
		if (query != null && !query.isEmpty()) {
			// Each &-separated pair becomes one query item, decoded as UTF-8: "a=1&b=x%20y&flag"
			// gives a=1, b="x y" and flag with an empty value.
			for (String pair : query.split("&")) {
				int ix = pair.indexOf('=');
				PropertyConfig item = match.addNewQuery();
				item.setName(URLDecoder.decode(ix < 0 ? pair : pair.substring(0, ix), StandardCharsets.UTF_8));
				item.setValue(ix < 0 ? "" : URLDecoder.decode(pair.substring(ix + 1), StandardCharsets.UTF_8));
			}
		}
		// Set on every recording, so the action dispatches by query matches once one exists.
		setDispatchStyle(MockOperationDispatchRegistry.QUERY_MATCH);
	}

	public Operation getOperation() {
		return null;
	}

	public Interface getInterface() {
		return null;
	}

	public String getIconImageAbsolutePath() {
		java.net.URL url = RestMockAction.class.getResource(ICON_NAME);
		// Null when the icon is not on the class path.
		return url == null ? null : url.toString();
	}

	public String getScriptHelpUrl() {
		return RestMockResponse.SCRIPT_HELP_URL;
	}
}
