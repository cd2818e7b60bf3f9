package com.eviware.soapui.settings;

/**
 * Keys of the SSL settings that secure virts (mock services) use. Each key is
 * "SSLSettings@" followed by the setting name.
 */
public interface SSLSettings
{
	String ENABLE_MOCK_SSL = SSLSettings.class.getSimpleName() + '@' + "enable-mock-ssl";
	String MOCK_PORT = SSLSettings.class.getSimpleName() + '@' + "mock-port";
	String MOCK_KEYSTORE = SSLSettings.class.getSimpleName() + '@' + "mock-keystore";
	String MOCK_KEYSTORE_PASSWORD = SSLSettings.class.getSimpleName() + '@' + "mock-keystore-password";
	String MOCK_PASSWORD = SSLSettings.class.getSimpleName() + '@' + "mock-password";
	String MOCK_TRUSTSTORE = SSLSettings.class.getSimpleName() + '@' + "mock-truststore";
	String MOCK_TRUSTSTORE_PASSWORD = SSLSettings.class.getSimpleName() + '@' + "mock-truststore-password";
	String CLIENT_AUTHENTICATION = SSLSettings.class.getSimpleName() + '@' + "client-authentication";
}
