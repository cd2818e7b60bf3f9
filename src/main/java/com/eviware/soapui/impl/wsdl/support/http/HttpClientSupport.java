package com.eviware.soapui.impl.wsdl.support.http;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * The shared HTTP client used to reach live services (routing of virts). Connections are pooled
 * and kept for reuse; idle ones can be dropped when virts stop. A proxy set here is used for all
 * hosts but the excluded ones.
 */
public final class HttpClientSupport {
	private static final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
	private static volatile CloseableHttpClient httpClient;

	static {
		connectionManager.setMaxTotal(200);
		connectionManager.setDefaultMaxPerRoute(50);
		httpClient = newBuilder().build();
	}

	private HttpClientSupport() {
	}

	private static HttpClientBuilder newBuilder() {
		return HttpClients.custom()
				.setConnectionManager(connectionManager)
				.setConnectionManagerShared(true)
				.setDefaultRequestConfig(RequestConfig.custom().setRedirectsEnabled(false).build())
				.disableContentCompression()
				.disableCookieManagement();
	}

	public static CloseableHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Sends requests through the proxy, except to hosts matching the comma-separated excludes
	 * ("*" matches any characters); credentials are used when a username is given.
	 */
	public static synchronized void setProxy(String host, int port, String username, String password, String excludes) {
		HttpHost proxy = new HttpHost(host, port);
		Pattern[] excluded = toPatterns(excludes);
		HttpClientBuilder builder = newBuilder().setRoutePlanner(new DefaultProxyRoutePlanner(proxy) {
			@Override
			protected HttpHost determineProxy(HttpHost target, HttpRequest request, HttpContext context) throws HttpException {
				for (Pattern pattern : excluded) {
					if (pattern.matcher(target.getHostName()).matches()) {
						return null;
					}
				}
				return super.determineProxy(target, request, context);
			}
		});
		if (username != null && !username.isEmpty()) {
			BasicCredentialsProvider credentials = new BasicCredentialsProvider();
			credentials.setCredentials(new AuthScope(proxy), new UsernamePasswordCredentials(username, password));
			builder.setDefaultCredentialsProvider(credentials);
		}
		httpClient = builder.build();
	}

	/**
	 * Sends requests directly again.
	 */
	public static synchronized void clearProxy() {
		httpClient = newBuilder().build();
	}

	private static Pattern[] toPatterns(String excludes) {
		if (excludes == null || excludes.trim().isEmpty()) {
			return new Pattern[0];
		}
		String[] parts = excludes.split(",");
		Pattern[] patterns = new Pattern[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			int colon = part.indexOf(':');
			if (colon > 0) {
				part = part.substring(0, colon);
			}
			patterns[i] = Pattern.compile(Pattern.quote(part).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
		}
		return patterns;
	}

	/**
	 * Closes pooled connections that are expired or not in use.
	 */
	public static void clearIdleCashedClients() {
		connectionManager.closeExpiredConnections();
		connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
	}
}
