package com.eviware.soapui.impl.wsdl.monitor.jettyproxy.support;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;

/**
 * Helpers for requests received by the embedded Jetty server.
 */
public final class JettyUtil {
	private JettyUtil() {
	}

	/**
	 * Jetty writes IPv6 addresses in brackets ("[::1]"); this gives the plain address back.
	 */
	public static String unnormalizeJettyHost(String host) {
		if (host != null && host.length() > 1 && host.startsWith("[") && host.endsWith("]")) {
			return host.substring(1, host.length() - 1);
		}
		return host;
	}

	/**
	 * The request line and headers as they came in, one per line ("GET /path?query HTTP/1.1").
	 */
	public static String getRawRequestAsString(HttpServletRequest request) {
		StringBuilder text = new StringBuilder();
		text.append(request.getMethod()).append(' ').append(request.getRequestURI());
		if (request.getQueryString() != null) {
			text.append('?').append(request.getQueryString());
		}
		text.append(' ').append(request.getProtocol()).append("\r\n");
		if (request.getHeaderNames() != null) {
			for (String name : Collections.list(request.getHeaderNames())) {
				for (String value : Collections.list(request.getHeaders(name))) {
					text.append(name).append(": ").append(value).append("\r\n");
				}
			}
		}
		return text.toString();
	}
}
