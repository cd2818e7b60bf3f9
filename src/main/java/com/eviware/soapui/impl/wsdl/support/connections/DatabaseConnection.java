package com.eviware.soapui.impl.wsdl.support.connections;

import com.eviware.soapui.config.DatabaseConnectionConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.support.types.StringToStringMap;

/**
 * A named JDBC connection of a project (a databaseConnection element of the project file): the
 * driver class, the connection string, the password and extra JDBC properties. Values are read
 * from the config on each call and may hold property expansions.
 */
public class DatabaseConnection {
	private final DatabaseConnectionConfig config;

	public DatabaseConnection(DatabaseConnectionConfig config) {
		this.config = config;
	}

	public String getName() {
		return config.getName();
	}

	public String getDriver() {
		return config.getDriver();
	}

	public String getConnectionString() {
		return config.getConnectionString();
	}

	public String getPassword() {
		return config.getPassword();
	}

	/**
	 * The extra JDBC properties (user and the like), in config order; empty when there are none.
	 */
	public StringToStringMap getJdbcConnectionProperties() {
		StringToStringMap properties = new StringToStringMap();
		if (config.isSetConnectionProperties()) {
			for (PropertyConfig property : config.getConnectionProperties().getPropertyList()) {
				properties.put(property.getName(), property.getValue());
			}
		}
		return properties;
	}
}
