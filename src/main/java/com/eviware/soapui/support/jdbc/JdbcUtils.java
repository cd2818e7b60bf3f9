package com.eviware.soapui.support.jdbc;

import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.eviware.soapui.support.SoapUIException;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.types.StringToStringMap;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * Opens JDBC connections from settings that may hold property expansions.
 */
public final class JdbcUtils {

	private JdbcUtils() {
	}

	/**
	 * Expands the driver, connection string, password and each extra property in the context,
	 * loads the driver class and opens the connection. A missing driver or connection string, or a
	 * driver class that cannot be loaded, is a SoapUIException; the database's own refusal an
	 * SQLException.
	 */
	public static Connection initConnection(PropertyExpansionContext context, String driver, String connectionString,
			String password, StringToStringMap connectionProperties) throws SoapUIException, SQLException {
		String expandedDriver = PropertyExpander.expandProperties(context, driver);
		String expandedConnectionString = PropertyExpander.expandProperties(context, connectionString);
		if (!StringUtils.hasContent(expandedDriver)) {
			throw new SoapUIException("Missing JDBC driver");
		}
		if (!StringUtils.hasContent(expandedConnectionString)) {
			throw new SoapUIException("Missing JDBC connection string");
		}
		try {
			Class.forName(expandedDriver);
		} catch (ClassNotFoundException e) {
			throw new SoapUIException("Cannot load JDBC driver [" + expandedDriver + "]", e);
		}

		Properties properties = new Properties();
		if (connectionProperties != null) {
			for (Map.Entry<String, String> entry : connectionProperties.entrySet()) {
				properties.setProperty(entry.getKey(), String.valueOf(PropertyExpander.expandProperties(context, entry.getValue())));
			}
		}
		String expandedPassword = PropertyExpander.expandProperties(context, password);
		if (StringUtils.hasContent(expandedPassword)) {
			properties.setProperty("password", expandedPassword);
		}
		return DriverManager.getConnection(expandedConnectionString, properties);
	}
}
