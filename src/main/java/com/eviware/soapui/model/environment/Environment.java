package com.eviware.soapui.model.environment;

import com.eviware.soapui.config.ServiceConfig;
import com.eviware.soapui.model.project.Project;

/**
 * A named set of service endpoints of a project that requests can be run against.
 */
public interface Environment
{
	String getName();

	/**
	 * The service of the given name, or null when the environment has none.
	 */
	Service getService( String name );

	String getId();

	/**
	 * The service of this name whose kind is the given type.
	 */
	Service getService( String name, ServiceConfig.Type.Enum type );

	/**
	 * Adds a service of the given kind, without an endpoint yet.
	 */
	Service addNewService( String name, ServiceConfig.Type.Enum type );

	Project getProject();
}
