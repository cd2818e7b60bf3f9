package com.eviware.soapui.model.environment;

import com.eviware.soapui.config.EnvironmentEndpointConfig;
import com.eviware.soapui.config.ServiceConfig;

/**
 * A service element of an environment. Its endpoint is never null; its config is null while the
 * service has no endpoint element.
 */
public class ServiceImpl implements Service
{
	private final ServiceConfig config;
	private final Environment environment;
	private Endpoint endpoint;

	public ServiceImpl( ServiceConfig config, Environment environment )
	{
		this.config = config;
		this.environment = environment;
		endpoint = new EndpointImpl( config.getEndpoint(), this );
	}

	public ServiceConfig getConfig()
	{
		return config;
	}

	public String getName()
	{
		return config.getName();
	}

	public Endpoint getEndpoint()
	{
		return endpoint;
	}

	/**
	 * Uses the given endpoint; one of another element is copied into this service's element.
	 */
	public void setEndpoint( Endpoint endpoint )
	{
		EnvironmentEndpointConfig endpointConfig = endpoint.getConfig();
		if( endpointConfig != null && endpointConfig != config.getEndpoint() )
			config.setEndpoint( endpointConfig );
		this.endpoint = config.getEndpoint() == endpointConfig ? endpoint : new EndpointImpl( config.getEndpoint(), this );
	}

	public Environment getEnvironment()
	{
		return environment;
	}

	public ServiceConfig.Type.Enum getType()
	{
		return config.getType();
	}
}
