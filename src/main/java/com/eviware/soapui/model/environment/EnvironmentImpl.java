package com.eviware.soapui.model.environment;

import com.eviware.soapui.config.DatabaseConnectionConfig;
import com.eviware.soapui.config.EnvironmentConfig;
import com.eviware.soapui.config.JmsServerConfig;
import com.eviware.soapui.config.ServiceConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.support.connections.AbstractResourceContainer;
import com.eviware.soapui.impl.wsdl.support.connections.DatabaseConnection;
import com.eviware.soapui.impl.wsdl.support.connections.JmsServer;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.testsuite.RenameableTestProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An environment kept in an <code>environment</code> element of the project.
 */
public class EnvironmentImpl implements ConfigurableEnvironment, EnvironmentEventSupport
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
	public XmlBeansPropertiesTestPropertyHolder getPropertyHolder()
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
				return new ServiceImpl( serviceConfig, this );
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
				return new ServiceImpl( serviceConfig, this );
		}
		return null;
	}

	/**
	 * The services of the environment in the order of the project file.
	 */
	public List<ServiceImpl> getServiceList()
	{
		List<ServiceImpl> services = new ArrayList<>();
		for( ServiceConfig serviceConfig : config.getServiceList() )
			services.add( new ServiceImpl( serviceConfig, this ) );
		return services;
	}

	/**
	 * Adds a service of the given kind, without an endpoint yet, to the environment.
	 */
	public Service addNewService( String name, ServiceConfig.Type.Enum type )
	{
		ServiceConfig serviceConfig = config.addNewService();
		serviceConfig.setName( name );
		serviceConfig.setType( type );
		return new ServiceImpl( serviceConfig, this );
	}

	/**
	 * The database connections of the environment (same names as the project's, values of their
	 * own).
	 */
	public AbstractResourceContainer<DatabaseConnection> getDatabaseConnectionContainer()
	{
		return new AbstractResourceContainer<DatabaseConnection>()
		{
			public List<DatabaseConnection> getResourceList()
			{
				List<DatabaseConnection> connections = new ArrayList<>();
				for( DatabaseConnectionConfig connectionConfig : config.getDatabaseConnectionList() )
					connections.add( new DatabaseConnection( connectionConfig ) );
				return connections;
			}

			public DatabaseConnection addResource( String name )
			{
				DatabaseConnectionConfig connectionConfig = config.addNewDatabaseConnection();
				connectionConfig.setName( name );
				return new DatabaseConnection( connectionConfig );
			}

			protected String getResourceName( DatabaseConnection resource )
			{
				return resource.getName();
			}
		};
	}

	/**
	 * The JMS servers of the environment (same names as the project's, values of their own).
	 */
	public AbstractResourceContainer<JmsServer> getJmsServerContainer()
	{
		return new AbstractResourceContainer<JmsServer>()
		{
			public List<JmsServer> getResourceList()
			{
				List<JmsServer> servers = new ArrayList<>();
				for( JmsServerConfig serverConfig : config.getJmsServerList() )
					servers.add( new JmsServer( serverConfig ) );
				return servers;
			}

			public JmsServer addResource( String name )
			{
				JmsServerConfig serverConfig = config.addNewJmsServer();
				serverConfig.setName( name );
				return new JmsServer( serverConfig );
			}

			protected String getResourceName( JmsServer resource )
			{
				return resource.getName();
			}
		};
	}

	/**
	 * While this environment is active, the interfaces of the endpoint's service are told that
	 * their endpoint changed, so open editors show the new one.
	 */
	public void fireEndpointDataChanged( Endpoint endpoint )
	{
		if( !( endpoint instanceof EndpointImpl ) || !getName().equals( project.getActiveEnvironment().getName() ) )
			return;
		Service service = ( ( EndpointImpl )endpoint ).getService();
		for( Interface<?> iface : project.getInterfaceList() )
		{
			if( iface.getName().equals( service.getName() ) && EnvironmentUtils.getInterfaceServiceType( iface ) == service.getType()
					&& iface instanceof AbstractWsdlModelItem )
				( ( AbstractWsdlModelItem<?> )iface ).notifyPropertyChanged( Interface.ENDPOINT_PROPERTY, null,
						endpoint.getEndpointString() );
		}
	}
}
