package com.eviware.soapui.model.environment;

import com.eviware.soapui.config.ServiceConfig;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.welvitro.ready.core.EventBus;

public final class EnvironmentUtils
{
	private EnvironmentUtils()
	{
	}

	/**
	 * True only for the name of the default environment (the project's own endpoints); null is no
	 * environment name at all.
	 */
	public static boolean isDefaultEnvironment( String environmentName )
	{
		return DefaultEnvironment.NAME.equals( environmentName );
	}

	/**
	 * The kind of environment service that holds the endpoints of an interface.
	 */
	public static ServiceConfig.Type.Enum getInterfaceServiceType( Interface<?> iface )
	{
		if( iface instanceof MessageDrivenService )
			return ServiceConfig.Type.MESSAGE_DRIVEN;
		if( iface instanceof WsdlInterface )
			return ServiceConfig.Type.SOAP;
		if( iface instanceof GraphQLService )
			return ServiceConfig.Type.GRAPH_QL;
		return ServiceConfig.Type.REST;
	}

	/**
	 * The service of the environment that stands for the interface (matched by name and service
	 * type); null when there is none.
	 */
	public static Service getService( Environment environment, Interface<?> iface )
	{
		return environment.getService( iface.getName(), getInterfaceServiceType( iface ) );
	}

	/**
	 * The service of the project's active environment that stands for the interface of the
	 * connection's operation; null when there is none.
	 */
	public static Service getActiveEnvironmentService( com.eviware.soapui.model.iface.ApiConnection apiConnection )
	{
		Interface<?> iface = apiConnection.getOperation().getInterface();
		if( !( iface.getProject() instanceof com.eviware.soapui.impl.wsdl.WsdlProject ) )
			return null;
		return getService( ( ( com.eviware.soapui.impl.wsdl.WsdlProject )iface.getProject() ).getActiveEnvironment(), iface );
	}

	/**
	 * Posts on the event bus that the environment of the project was just created and seeded, so
	 * that items keeping data per environment can set theirs up.
	 */
	public static void raiseInitNewEnvironmentNotification( WsdlProjectPro project, String environmentId )
	{
		EventBus.getEventBus().post( new InitNewEnvironmentNotification( project, environmentId ) );
	}

	/**
	 * Gives every item below the project's interfaces of that name which holds an auth profile the
	 * given one (for the environment the project's environment-spec controller points at).
	 */
	public static void applyServiceAuthProfile( WsdlProjectPro project, String serviceName, String authProfile )
	{
		for( Interface<?> iface : project.getInterfaceList() )
		{
			if( iface.getName().equals( serviceName ) )
				applyAuthProfile( iface, authProfile );
		}
	}

	private static void applyAuthProfile( ModelItem item, String authProfile )
	{
		for( ModelItem child : item.getChildren() )
		{
			if( child instanceof AuthProfileHolder )
				( ( AuthProfileHolder )child ).setAuthProfile( authProfile );
			applyAuthProfile( child, authProfile );
		}
	}

	/**
	 * The message of raiseInitNewEnvironmentNotification.
	 */
	public static class InitNewEnvironmentNotification
	{
		private final WsdlProjectPro project;
		private final String environmentId;

		public InitNewEnvironmentNotification( WsdlProjectPro project, String environmentId )
		{
			this.project = project;
			this.environmentId = environmentId;
		}

		public WsdlProjectPro getProject()
		{
			return project;
		}

		public String getEnvironmentId()
		{
			return environmentId;
		}
	}
}
