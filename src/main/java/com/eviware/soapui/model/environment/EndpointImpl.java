package com.eviware.soapui.model.environment;

import com.eviware.soapui.config.EnvironmentEndpointConfig;

/**
 * The endpoint element of an environment's service. Two endpoints are equal when they stand for
 * the same element.
 */
public class EndpointImpl implements Endpoint
{
	private final EnvironmentEndpointConfig config;
	private final Service service;

	public EndpointImpl( EnvironmentEndpointConfig config, Service service )
	{
		this.config = config;
		this.service = service;
	}

	public EnvironmentEndpointConfig getConfig()
	{
		return config;
	}

	public Service getService()
	{
		return service;
	}

	/**
	 * The address, null while the service has no endpoint element.
	 */
	public String getEndpointString()
	{
		return config == null ? null : config.getStringValue();
	}

	/**
	 * A service without an endpoint element gets one, which then holds the address.
	 */
	public void setEndpointString( String endpoint )
	{
		if( config == null )
		{
			service.setEndpoint( new EndpointImpl( ( ( ServiceImpl )service ).getConfig().addNewEndpoint(), service ) );
			service.getEndpoint().setEndpointString( endpoint );
			return;
		}
		config.setStringValue( endpoint );
	}

	@Override
	public boolean equals( Object other )
	{
		return other instanceof EndpointImpl && config != null && config == ( ( EndpointImpl )other ).config;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode( config );
	}
}
