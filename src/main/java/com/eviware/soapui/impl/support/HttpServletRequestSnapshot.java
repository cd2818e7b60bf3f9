/*
 * Copies, at construction, the request line, addresses, headers and the whole body of the wrapped
 * request. Later reads then never touch the original. Calls not overridden here fall through
 * HttpServletRequestWrapper to the original. Reading the body consumes the original's input
 * stream, so the snapshot should be made before anything else reads the body. Otherwise the copied
 * body may be empty. Content length is derived from the copied bytes, and each getInputStream or
 * getReader call starts again from the first byte.
 */
package com.eviware.soapui.impl.support;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A received HTTP request with its request line, headers, addresses and body copied when it is
 * made, so it can still be read (e.g. from the transaction log) after the server has recycled the
 * original request. Anything else is asked of the original.
 */
public class HttpServletRequestSnapshot extends HttpServletRequestWrapper {
	private final String method;
	private final String requestURI;
	/**
	 * Kept as its own StringBuffer, so later changes to the original's buffer do not reach the
	 * snapshot.
	 */
	private final StringBuffer requestURL;
	private final String queryString;
	private final String pathInfo;
	private final String protocol;
	private final String scheme;
	private final String contentType;
	private final String characterEncoding;
	private final String remoteAddr;
	private final String localAddr;
	private final int localPort;
	/**
	 * Case-insensitive, so looking up "content-type" finds a header sent as "Content-Type".
	 */
	private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Keeps the names in the order and spelling the original reported, which the sorted map does
	 * not.
	 */
	private final List<String> headerNames = new ArrayList<>();
	/**
	 * The whole body is held in memory.
	 */
	private final byte[] body;

	public HttpServletRequestSnapshot(HttpServletRequest request) {
		super(request);
		method = request.getMethod();
		requestURI = request.getRequestURI();
		requestURL = request.getRequestURL() == null ? null : new StringBuffer(request.getRequestURL());
		queryString = request.getQueryString();
		pathInfo = request.getPathInfo();
		protocol = request.getProtocol();
		scheme = request.getScheme();
		contentType = request.getContentType();
		characterEncoding = request.getCharacterEncoding();
		remoteAddr = request.getRemoteAddr();
		localAddr = request.getLocalAddr();
		localPort = request.getLocalPort();
		// A null enumeration of names leaves the snapshot with no headers.
		if (request.getHeaderNames() != null) {
			for (String name : Collections.list(request.getHeaderNames())) {
				headerNames.add(name);
				// A later name equal to an earlier one ignoring case replaces its values in the
				// map, while both spellings stay in headerNames.
				headers.put(name, new ArrayList<>(Collections.list(request.getHeaders(name))));
			}
		}
		body = readBody(request);
	}

	private static byte[] readBody(HttpServletRequest request) {
		// try-with-resources closes the original's stream once it has been read to the end.
		try (InputStream in = request.getInputStream()) {
			return in == null ? new byte[0] : in.readAllBytes();
		} catch (IOException | IllegalStateException e) {
			return new byte[0];
		}
	}

	/**
	 * Returns the array itself, not a copy.
	 */
	public byte[] getBody() {
		return body;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public String getRequestURI() {
		return requestURI;
	}

	@Override
	public StringBuffer getRequestURL() {
		// Returns a new buffer each call, so a caller appending to it cannot change the snapshot.
		return requestURL == null ? null : new StringBuffer(requestURL);
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	@Override
	public String getPathInfo() {
		return pathInfo;
	}

	@Override
	public String getProtocol() {
		return protocol;
	}

	@Override
	public String getScheme() {
		return scheme;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public String getCharacterEncoding() {
		return characterEncoding;
	}

	@Override
	public String getRemoteAddr() {
		return remoteAddr;
	}

	@Override
	public String getLocalAddr() {
		return localAddr;
	}

	@Override
	public int getLocalPort() {
		return localPort;
	}

	@Override
	public int getContentLength() {
		// Taken from the copied body, not from the Content-Length header. A 10-byte chunked body
		// reports 10.
		return body.length;
	}

	@Override
	public long getContentLengthLong() {
		return body.length;
	}

	@Override
	public String getHeader(String name) {
		List<String> values = headers.get(name);
		// Returns the first value, or null for an unknown name or an empty list.
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		List<String> values = headers.get(name);
		// An unknown name gives an empty enumeration rather than null.
		return Collections.enumeration(values == null ? Collections.emptyList() : values);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		return Collections.enumeration(headerNames);
	}

	public Map<String, List<String>> getHeaderMap() {
		// The copy keeps the case-insensitive sorted order, but lookups in a LinkedHashMap are
		// case-sensitive.
		return new LinkedHashMap<>(headers);
	}

	/**
	 * A new stream over the copied body on every call.
	 */
	@Override
	public ServletInputStream getInputStream() {
		// A fresh stream per call lets the body be read any number of times.
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		return new ServletInputStream() {
			@Override
			public boolean isFinished() {
				// Finished once every copied byte has been consumed.
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
				// Only blocking reads are offered. Asking for asynchronous reading throws.
				throw new UnsupportedOperationException("The body of a request snapshot is read blocking");
			}

			@Override
			public int read() {
				// Returns -1 at the end of the body.
				return in.read();
			}

			@Override
			public int read(byte[] b, int off, int len) {
				return in.read(b, off, len);
			}
		};
	}

	@Override
	public BufferedReader getReader() {
		Charset charset;
		try {
			// Charset.forName throws for an unknown or malformed name. That case falls back to
			// UTF-8, the same as no encoding.
			charset = characterEncoding == null ? StandardCharsets.UTF_8 : Charset.forName(characterEncoding);
		} catch (RuntimeException e) {
			charset = StandardCharsets.UTF_8;
		}
		return new BufferedReader(new InputStreamReader(getInputStream(), charset));
	}
}
