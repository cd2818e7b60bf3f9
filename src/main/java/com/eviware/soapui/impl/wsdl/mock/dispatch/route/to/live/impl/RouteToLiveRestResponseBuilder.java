/*
 * Copies a live HTTP answer into a new RestMockResponse built on a fresh config named "Live
 * Response": the status code, the body decoded to text, the media type, and the headers except
 * length, framing, connection and content-type. The only state is constant, so the single instance
 * can be shared by every dispatcher.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.impl;

import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;

/**
 * Turns what the live service answered into a response of the action that is sent once and not
 * kept in the action.
 */
public final class RouteToLiveRestResponseBuilder {
	private static final RouteToLiveRestResponseBuilder INSTANCE = new RouteToLiveRestResponseBuilder();
	/**
	 * Lowercase names, matched against lowercased header names. Content-Type is left out because
	 * it travels through setMediaType; the others describe the live transfer, not the one the mock
	 * sends.
	 */
	private static final Set<String> NOT_COPIED = new HashSet<>(Arrays.asList("content-length", "transfer-encoding", "connection",
			"content-type", "keep-alive"));

	private RouteToLiveRestResponseBuilder() {
	}

	public static RouteToLiveRestResponseBuilder singleton() {
		return INSTANCE;
	}

	public RestMockResponse build(RestMockAction action, HttpResponse liveResponse) throws IOException {
		RESTMockResponseConfig config = RESTMockResponseConfig.Factory.newInstance();
		config.setName("Live Response");
		RestMockResponse response = new RestMockResponse(action, config);
		response.setResponseHttpStatus(liveResponse.getStatusLine().getStatusCode());
		HttpEntity entity = liveResponse.getEntity();
		String content = "";
		if (entity != null) {
			ContentType contentType = ContentType.get(entity);
			// The charset comes from the entity's Content-Type, with UTF-8 as default. For
			// example, "text/plain; charset=ISO-8859-1" decodes as Latin-1, while
			// "application/json" with no charset decodes as UTF-8.
			Charset charset = contentType == null || contentType.getCharset() == null ? StandardCharsets.UTF_8 : contentType.getCharset();
			// This reads and consumes the whole body into memory, so it must happen before the
			// caller closes the live response.
			content = new String(EntityUtils.toByteArray(entity), charset);
			if (entity.getContentType() != null) {
				// The full header value, parameters included, becomes the media type.
				response.setMediaType(entity.getContentType().getValue());
			}
		}
		StringToStringsMap headers = new StringToStringsMap();
		for (Header header : liveResponse.getAllHeaders()) {
			if (!NOT_COPIED.contains(header.getName().toLowerCase())) {
				// Repeated headers are collected under one key: two Set-Cookie headers give one
				// entry with two values. Keys are exact names, so differently cased spellings
				// become separate entries.
				headers.computeIfAbsent(header.getName(), key -> new ArrayList<>()).add(header.getValue());
			}
		}
		response.setResponseHeaders(headers);
		// An empty body, or no entity at all, leaves the content as "".
		response.setResponseContent(content);
		return response;
	}
}
