package com.eviware.soapui.model.environment;

import com.eviware.soapui.config.EnvironmentEndpointConfig;

/**
 * The endpoint of a service in an environment: the address with its credentials.
 */
public interface Endpoint
{
	EnvironmentEndpointConfig getConfig();
}
