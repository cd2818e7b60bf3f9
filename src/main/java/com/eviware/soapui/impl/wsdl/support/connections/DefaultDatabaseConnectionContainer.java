package com.eviware.soapui.impl.wsdl.support.connections;

import com.eviware.soapui.config.DatabaseConnectionConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

import java.util.ArrayList;
import java.util.List;

/**
 * The database connections defined in a project.
 */
public class DefaultDatabaseConnectionContainer extends AbstractResourceContainer<DatabaseConnection> {
	private static final String ENVIRONMENT_START = " (";
	private static final String ENVIRONMENT_END = ")";

	private final WsdlProjectPro project;

	public DefaultDatabaseConnectionContainer(WsdlProjectPro project) {
		this.project = project;
	}

	/**
	 * Read from the project config on every call, so connections added or edited there are seen.
	 */
	@Override
	public List<DatabaseConnection> getResourceList() {
		List<DatabaseConnection> connections = new ArrayList<>();
		for (DatabaseConnectionConfig config : project.getConfig().getDatabaseConnectionList()) {
			connections.add(new DatabaseConnection(config));
		}
		return connections;
	}

	@Override
	public DatabaseConnection addResource(String name) {
		DatabaseConnectionConfig config = project.getConfig().addNewDatabaseConnection();
		config.setName(name);
		return new DatabaseConnection(config);
	}

	@Override
	protected String getResourceName(DatabaseConnection resource) {
		return resource.getName();
	}

	/**
	 * A connection name chosen under an environment reads "name (environment)"; this gives the name
	 * alone. Other names are returned as they are.
	 */
	public static String removeEnvironmentFromResourceName(String name) {
		if (name != null && name.endsWith(ENVIRONMENT_END)) {
			int start = name.lastIndexOf(ENVIRONMENT_START);
			if (start > 0) {
				return name.substring(0, start);
			}
		}
		return name;
	}
}
