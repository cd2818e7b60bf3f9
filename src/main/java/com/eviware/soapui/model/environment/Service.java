package com.eviware.soapui.model.environment;

import com.eviware.soapui.config.ServiceConfig;

/**
 * A service of an environment: the endpoint an interface of the same name and kind is reached at
 * while the environment is active.
 */
public interface Service
{
	String getName();

	Endpoint getEndpoint();

	void setEndpoint( Endpoint endpoint );

	Environment getEnvironment();

	ServiceConfig.Type.Enum getType();
}
