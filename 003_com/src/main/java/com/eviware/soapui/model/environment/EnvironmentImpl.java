package com.eviware.soapui.model.environment;

import com.eviware.soapui.config.EnvironmentConfig;
import com.eviware.soapui.config.EnvironmentEndpointConfig;
import com.eviware.soapui.config.ServiceConfig;

/**
 * An environment kept in an <code>environment</code> element of the project.
 */
public class EnvironmentImpl implements Environment
{
	private final EnvironmentConfig config;

	public EnvironmentImpl( EnvironmentConfig config )
	{
		this.config = config;
	}

	public String getName()
	{
		return config.getName();
	}

	public Service getService( String name )
	{
		for( ServiceConfig serviceConfig : config.getServiceList() )
		{
			if( serviceConfig.getName() != null && serviceConfig.getName().equals( name ) )
				return new ServiceImpl( serviceConfig );
		}
		return null;
	}

	public String getId()
	{
		return config.getId();
	}

	public Service getService( String name, ServiceConfig.Type.Enum type )
	{
		for( ServiceConfig serviceConfig : config.getServiceList() )
		{
			if( name != null && name.equals( serviceConfig.getName() ) && serviceConfig.getType() == type )
				return new ServiceImpl( serviceConfig );
		}
		return null;
	}

	private static class ServiceImpl implements Service, Endpoint
	{
		private final ServiceConfig config;

		ServiceImpl( ServiceConfig config )
		{
			this.config = config;
		}

		public String getName()
		{
			return config.getName();
		}

		public Endpoint getEndpoint()
		{
			return config.isSetEndpoint() ? this : null;
		}

		public EnvironmentEndpointConfig getConfig()
		{
			return config.getEndpoint();
		}
	}
}
