/*
 * Ties a request config to its REST method: the HTTP method, resource and path come from that
 * method, and submit hands the send to the base class's startSubmit. buildRequestUri takes the
 * resource's full path, walks the parameters once in their order, and joins the result to the
 * submit endpoint with one slash between them. Content is read lazily from the config on first use
 * and written back only by beforeSave, so a save or a copy of the config needs beforeSave first.
 */
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.impl.rest.support.RestParamProperty;
import com.eviware.soapui.impl.rest.support.RestParamsPropertyHolder.ParameterStyle;
import com.eviware.soapui.impl.rest.support.RestRequestParamsPropertyHolder;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.WsdlSubmit;
import com.eviware.soapui.impl.wsdl.support.CompressedStringSupport;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.types.StringToStringMap;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A request of a REST method. It is sent to its endpoint (or the service's first one) plus the
 * resource's full path: TEMPLATE parameters fill the {name} segments, MATRIX parameters follow the
 * path, QUERY parameters form the query and HEADER parameters are sent as headers with the
 * request headers. Its content is kept in memory and written to the config, with carriage returns
 * escaped, before a save.
 */
public class RestRequest extends AbstractHttpRequest<RestRequestConfig> implements RestRequestInterface {
	private final RestMethod method;
	private final RestRequestParamsPropertyHolder params;
	private String requestContent;

	public RestRequest(RestMethod method, RestRequestConfig config, boolean forLoadTest) {
		super(config, method, "/rest_request.png", forLoadTest);
		this.method = method;
		params = new RestRequestParamsPropertyHolder(this, config);
	}

	/**
	 * Sends the request (see AbstractHttpRequest.submit); the submit's response is an HttpResponse.
	 */
	@Override
	public WsdlSubmit submit(SubmitContext context, boolean async) {
		return startSubmit(context, async);
	}

	public RestMethod getRestMethod() {
		return method;
	}

	@Override
	public HttpMethod getMethod() {
		// Without a REST method, the base class's method is used.
		return method == null ? super.getMethod() : method.getMethod();
	}

	public RestResource getResource() {
		return method == null ? null : method.getResource();
	}

	public RestResource getOperation() {
		return getResource();
	}

	public RestRequestParamsPropertyHolder getParams() {
		return params;
	}

	@Override
	public String getRequestContent() {
		// Loaded once; after that the cached field is returned, and it stays null while the config
		// has no request element.
		if (requestContent == null && getConfig().isSetRequest()) {
			String stored = CompressedStringSupport.getString(getConfig().getRequest());
			// Carriage returns are unescaped unless the project turns escaping off; with no
			// project they are always unescaped.
			requestContent = getProject() != null && getProject().isDisableCarriageReturnEscaping() ? stored
					: unescapeCarriageReturnsIn(stored);
		}
		return requestContent;
	}

	public void setRequestContent(String content) {
		// Reading old first also loads the stored content, so listeners get the real previous
		// value instead of null.
		String old = getRequestContent();
		requestContent = content;
		notifyPropertyChanged("request", old, content);
	}

	@Override
	public void beforeSave() {
		// Nothing was read or set, so the config is left as it is.
		if (requestContent == null) {
			return;
		}
		if (!getConfig().isSetRequest()) {
			getConfig().addNewRequest();
		}
		// The escaping mirrors getRequestContent, so the content comes back the same after a save
		// and a load.
		CompressedStringSupport.setString(getConfig().getRequest(), getProject() != null
				&& getProject().isDisableCarriageReturnEscaping() ? requestContent : escapeCarriageReturnsIn(requestContent));
	}

	public String getAuthProfile() {
		return getConfig().getAuthProfile();
	}

	public void setAuthProfile(String authProfile) {
		// A null profile removes the attribute instead of storing a value.
		if (authProfile == null) {
			if (getConfig().isSetAuthProfile()) {
				getConfig().unsetAuthProfile();
			}
		} else {
			getConfig().setAuthProfile(authProfile);
		}
	}

	/**
	 * The headers sent with the request: the request headers and the HEADER parameters.
	 */
	@Override
	public StringToStringMap getRequestHeaders() {
		StringToStringMap headers = getConfig().isSetRequestHeaders() ? StringToStringMap.fromXml(getConfig()
				.getRequestHeaders()) : new StringToStringMap();
		for (int i = 0; i < params.getPropertyCount(); i++) {
			RestParamProperty param = params.getPropertyAt(i);
			if (param.getStyle() == ParameterStyle.HEADER) {
				// Header parameters are put after the stored headers, in parameter order.
				headers.put(param.getName(), param.getValue());
			}
		}
		return headers;
	}

	public void setRequestHeaders(StringToStringMap headers) {
		getConfig().setRequestHeaders(headers.toXmlConfig());
	}

	/**
	 * The request's own endpoint, else the first endpoint of its service.
	 */
	@Override
	public String getEndpoint() {
		String endpoint = super.getEndpoint();
		// An own endpoint with content is returned; without a resource there is no service to fall
		// back on, so the value itself (possibly null or empty) is returned.
		if (StringUtils.hasContent(endpoint) || getResource() == null) {
			return endpoint;
		}
		String[] endpoints = getResource().getService().getEndpoints();
		// A service with no endpoints gives null.
		return endpoints.length > 0 ? endpoints[0] : null;
	}

	@Override
	protected URI buildRequestUri() {
		String path = getResource() == null ? "" : getResource().getFullPath();
		StringBuilder matrix = new StringBuilder();
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < params.getPropertyCount(); i++) {
			RestParamProperty param = params.getPropertyAt(i);
			// A null value becomes the empty string, so a template placeholder is removed and a
			// query pair reads name=.
			String value = param.getValue() == null ? "" : param.getValue();
			switch (param.getStyle()) {
				case TEMPLATE:
					// URLEncoder turns spaces into +, which a path would read as a plus, so they
					// become %20; a literal + was already encoded as %2B and is untouched. Every
					// occurrence of {name} is replaced.
					path = path.replace("{" + param.getName() + "}", encode(value).replace("+", "%20"));
					break;
				case MATRIX:
					matrix.append(';').append(encode(param.getName())).append('=').append(encode(value));
					break;
				case QUERY:
					// The first pair opens with ?, each later one with &.
					query.append(query.length() == 0 ? '?' : '&').append(encode(param.getName())).append('=')
							.append(encode(value));
					break;
				// HEADER and any other style add nothing to the URI; header parameters go out
				// through getRequestHeaders.
				default:
					break;
			}
		}
		String endpoint = getSubmitEndpoint();
		// Without an endpoint with content the send stops with IllegalStateException before any
		// URI is built.
		if (!StringUtils.hasContent(endpoint)) {
			throw new IllegalStateException("The endpoint of [" + getName() + "] is not set");
		}
		if (endpoint.endsWith("/") && path.startsWith("/")) {
			endpoint = endpoint.substring(0, endpoint.length() - 1);
		}
		else if (!endpoint.endsWith("/") && !path.isEmpty() && !path.startsWith("/")) {
			endpoint = endpoint + "/";
		}
		return URI.create(endpoint + path + matrix + query);
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
