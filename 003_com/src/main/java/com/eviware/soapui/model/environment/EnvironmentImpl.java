package com.eviware.soapui.model.environment;

import com.eviware.soapui.config.EnvironmentConfig;
import com.eviware.soapui.config.EnvironmentEndpointConfig;
import com.eviware.soapui.config.ServiceConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.testsuite.RenameableTestProperty;

import java.util.UUID;

/**
 * An environment kept in an <code>environment</code> element of the project.
 */
public class EnvironmentImpl implements ConfigurableEnvironment
{
	private final WsdlProjectPro project;
	private final EnvironmentConfig config;

	public EnvironmentImpl( WsdlProjectPro project, EnvironmentConfig config )
	{
		this.project = project;
		this.config = config;
	}

	public EnvironmentConfig getConfig()
	{
		return config;
	}

	public WsdlProjectPro getProject()
	{
		return project;
	}

	/**
	 * The custom properties of the environment, kept in its <code>properties</code> element.
	 */
	private XmlBeansPropertiesTestPropertyHolder getPropertyHolder()
	{
		if( !config.isSetProperties() )
			config.addNewProperties();
		return new XmlBeansPropertiesTestPropertyHolder( project, config.getProperties() );
	}

	/**
	 * Adds a custom property with the given value, or sets the value of the one of that name.
	 */
	public RenameableTestProperty addNewProperty( String name, String value )
	{
		XmlBeansPropertiesTestPropertyHolder holder = getPropertyHolder();
		RenameableTestProperty property = ( RenameableTestProperty )holder.getProperty( name );
		if( property == null )
			property = ( RenameableTestProperty )holder.addProperty( name );
		property.setValue( value );
		return property;
	}

	/**
	 * The custom property of this name, or null when the environment has none.
	 */
	public RenameableTestProperty getProperty( String name )
	{
		return config.isSetProperties() ? ( RenameableTestProperty )getPropertyHolder().getProperty( name ) : null;
	}

	/**
	 * Copies this environment (services, endpoints and properties) into a new environment of the
	 * project under the given name, with an id of its own.
	 */
	public EnvironmentImpl clone( String newName )
	{
		EnvironmentConfig copy = project.getConfig().addNewEnvironment();
		copy.set( config.copy() );
		copy.setName( newName );
		copy.setId( UUID.randomUUID().toString() );
		EnvironmentImpl environment = new EnvironmentImpl( project, copy );
		project.fireEnvironmentAdded( environment );
		return environment;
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

	/**
	 * Adds a service of the given kind, without an endpoint yet, to the environment.
	 */
	public Service addNewService( String name, ServiceConfig.Type.Enum type )
	{
		ServiceConfig serviceConfig = config.addNewService();
		serviceConfig.setName( name );
		serviceConfig.setType( type );
		return new ServiceImpl( serviceConfig );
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
