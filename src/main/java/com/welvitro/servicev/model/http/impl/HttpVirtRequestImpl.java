/*
 * Captures one servlet request for a virt. The URI, method, headers and a timestamp are copied at
 * construction. The body is read from the request stream only on first demand and then kept, and
 * the servlet request and response themselves are held for later use.
 */
package com.welvitro.servicev.model.http.impl;

import com.eviware.soapui.support.types.StringToStringMap;
import com.google.common.io.ByteStreams;
import com.welvitro.servicev.model.http.HttpVirtRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Basic {@link HttpVirtRequest} implementation
 * 
 */

public class HttpVirtRequestImpl implements HttpVirtRequest {
	private final long timestamp;
	private HttpServletRequest httpServletRequest;
	private HttpServletResponse httpServletResponse;

	private StringToStringMap requestHeaders;

	private ByteArrayOutputStream out;
	private final String uri;
	private String method;
	private static final Logger LOG = Logger
			.getLogger(HttpVirtRequestImpl.class);

	public HttpVirtRequestImpl(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) {
		this.httpServletRequest = httpServletRequest;
		this.httpServletResponse = httpServletResponse;
		timestamp = System.currentTimeMillis();
		uri = httpServletRequest.getRequestURI();
		method = httpServletRequest.getMethod();

		requestHeaders = new StringToStringMap();

		// For a repeated header name, only the value getHeader returns is kept, since the map
		// holds one string per name.
		@SuppressWarnings("rawtypes")
		Enumeration headerNames = httpServletRequest.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String headerName = String.valueOf(headerNames.nextElement());
			requestHeaders
					.put(headerName, httpServletRequest.getHeader(headerName));
		}
	}

	@Override
	public HttpServletResponse getHttpServletResponse() {
		return httpServletResponse;
	}

	@Override
	public HttpServletRequest getHttpServletRequest() {
		return httpServletRequest;
	}

	@Override
	public StringToStringMap getRequestHeaders() {
		return requestHeaders;
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public byte[] getRequestBody() {
		// The body stream is read once and cached, and each call returns a fresh copy of the
		// buffered bytes. If reading throws, the error is logged, and whatever was copied,
		// possibly nothing, is returned now and on every later call.
		if (out == null) {
			out = new ByteArrayOutputStream();
			try {
				ByteStreams.copy(httpServletRequest.getInputStream(), out);
			} catch (IOException e) {
				LOG.error(e);
			}
		}
		return out.toByteArray();
	}

	public long getTimestamp() {
		return timestamp;
	}

}
