package com.eviware.soapui.model.environment;

import com.eviware.soapui.config.EnvironmentEndpointConfig;

/**
 * The endpoint of a service in an environment: the address with its credentials.
 */
public interface Endpoint
{
	/**
	 * The endpoint element of the service; null while the service has none.
	 */
	EnvironmentEndpointConfig getConfig();

	String getEndpointString();

	void setEndpointString( String endpoint );
}
