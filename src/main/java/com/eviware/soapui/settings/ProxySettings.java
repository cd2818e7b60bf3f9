package com.eviware.soapui.settings;

/**
 * Keys of the HTTP proxy settings. Each key is "ProxySettings@" followed by the setting name.
 */
public interface ProxySettings
{
	String ENABLE_PROXY = ProxySettings.class.getSimpleName() + '@' + "enableProxy";
	String AUTO_PROXY = ProxySettings.class.getSimpleName() + '@' + "autoProxy";
	String PROXY_TYPE = ProxySettings.class.getSimpleName() + '@' + "proxyType";
	String HOST = ProxySettings.class.getSimpleName() + '@' + "host";
	String PORT = ProxySettings.class.getSimpleName() + '@' + "port";
	String USERNAME = ProxySettings.class.getSimpleName() + '@' + "username";
	String PASSWORD = ProxySettings.class.getSimpleName() + '@' + "password";
	/** Hosts reached without the proxy. */
	String EXCLUDES = ProxySettings.class.getSimpleName() + '@' + "excludes";
}
