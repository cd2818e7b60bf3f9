package com.eviware.soapui.model.environment;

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
	public static com.eviware.soapui.config.ServiceConfig.Type.Enum getInterfaceServiceType( com.eviware.soapui.model.iface.Interface<?> iface )
	{
		if( iface instanceof com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService )
			return com.eviware.soapui.config.ServiceConfig.Type.MESSAGE_DRIVEN;
		if( iface instanceof com.eviware.soapui.impl.wsdl.WsdlInterface )
			return com.eviware.soapui.config.ServiceConfig.Type.SOAP;
		return com.eviware.soapui.config.ServiceConfig.Type.REST;
	}
}
