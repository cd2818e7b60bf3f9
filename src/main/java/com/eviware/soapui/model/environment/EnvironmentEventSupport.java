package com.eviware.soapui.model.environment;

/**
 * An environment that tells the project's items when the endpoint of one of its services changed.
 */
public interface EnvironmentEventSupport
{
	void fireEndpointDataChanged( Endpoint endpoint );
}
