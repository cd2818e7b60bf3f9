package com.eviware.soapui.impl.wsdl.support.http;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.settings.ProxySettings;
import com.welvitro.ready.core.ApplicationEnvironment;

/**
 * Applies the proxy settings of the application to the HTTP client used for live services.
 */
public final class ProxyUtils {
	private ProxyUtils() {
	}

	/**
	 * With the proxy enabled and a host set, requests go through host:port (port 8080 when unset
	 * or not a number); otherwise they go directly.
	 */
	public static void updateProxyFromSettings() {
		Settings settings = ApplicationEnvironment.getSettings();
		boolean auto = settings != null && settings.getBoolean(ProxySettings.AUTO_PROXY, false);
		// automatic: the proxy the Java runtime is given (http.proxyHost/http.proxyPort)
		String host = settings == null ? null : auto ? System.getProperty("http.proxyHost") : settings.getString(ProxySettings.HOST, null);
		if (settings == null || !settings.getBoolean(ProxySettings.ENABLE_PROXY, false) || host == null || host.trim().isEmpty()) {
			HttpClientSupport.clearProxy();
			return;
		}
		int port;
		try {
			port = Integer.parseInt((auto ? System.getProperty("http.proxyPort", "8080") : settings.getString(ProxySettings.PORT, "8080")).trim());
		} catch (NumberFormatException e) {
			port = 8080;
		}
		HttpClientSupport.setProxy(host.trim(), port, settings.getString(ProxySettings.USERNAME, null),
				settings.getString(ProxySettings.PASSWORD, null), settings.getString(ProxySettings.EXCLUDES, null));
	}

	public static boolean isProxyEnabled() {
		return ApplicationEnvironment.getSettings().getBoolean(ProxySettings.ENABLE_PROXY, false);
	}

	/**
	 * Automatic: the proxy comes from the runtime's proxy properties, not from host and port of the settings.
	 */
	public static boolean isAutoProxy() {
		return ApplicationEnvironment.getSettings().getBoolean(ProxySettings.AUTO_PROXY, false);
	}

	/**
	 * Answers the proxy's authentication challenges with the user name and password of the proxy
	 * settings; other hosts' challenges get no credentials.
	 */
	public static void setProxyAuthenticator() {
		java.net.Authenticator.setDefault(new java.net.Authenticator() {
			@Override
			protected java.net.PasswordAuthentication getPasswordAuthentication() {
				Settings settings = ApplicationEnvironment.getSettings();
				String username = settings.getString(ProxySettings.USERNAME, null);
				if (getRequestorType() != RequestorType.PROXY || username == null) {
					return null;
				}
				return new java.net.PasswordAuthentication(username, settings.getString(ProxySettings.PASSWORD, "").toCharArray());
			}
		});
	}
}
