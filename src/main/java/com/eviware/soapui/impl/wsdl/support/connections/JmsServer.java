package com.eviware.soapui.impl.wsdl.support.connections;

import com.eviware.soapui.config.JmsServerConfig;
import com.eviware.soapui.config.PropertyConfig;

import java.util.Properties;

/**
 * A JMS server of a project (a jmsServer element of the project file), named so that JMS routes
 * and responses can refer to it: how to reach it through JNDI, the connector whose client library
 * it needs, the credentials and the extra JNDI properties. Values are read from the config on
 * each call.
 */
public class JmsServer {
	private final JmsServerConfig config;

	public JmsServer(JmsServerConfig config) {
		this.config = config;
	}

	public String getName() {
		return config.getName();
	}

	public String getProviderUrl() {
		return config.getProviderUrl();
	}

	public String getConnectorLabel() {
		return config.getConnectorLabel();
	}

	/**
	 * JNDI name of the connection factory.
	 */
	public String getConnectionFactory() {
		return config.getConnectionFactory();
	}

	/**
	 * Class name of the JNDI initial context factory.
	 */
	public String getInitialContextFactory() {
		return config.getInitialContextFactory();
	}

	public String getUsername() {
		return config.getUsername();
	}

	public String getPassword() {
		return config.getPassword();
	}

	/**
	 * The extra JNDI properties, as a new Properties object; empty when there are none.
	 */
	public Properties getExtraProperties() {
		Properties properties = new Properties();
		if (config.isSetExtraProperties()) {
			for (PropertyConfig property : config.getExtraProperties().getPropertyList()) {
				if (property.getName() != null && property.getValue() != null) {
					properties.setProperty(property.getName(), property.getValue());
				}
			}
		}
		return properties;
	}
}
