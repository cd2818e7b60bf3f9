package com.eviware.soapui.model.environment;

/**
 * The environment a project runs in when no other is active: it has no services of its own, so
 * requests keep their own endpoints.
 */
public final class DefaultEnvironment implements Environment
{
	public static final String NAME = "Default environment";
	private static final DefaultEnvironment INSTANCE = new DefaultEnvironment();

	private DefaultEnvironment()
	{
	}

	public static DefaultEnvironment getInstance()
	{
		return INSTANCE;
	}

	public String getName()
	{
		return NAME;
	}

	public Service getService( String name )
	{
		return null;
	}

	public String getId()
	{
		return NAME;
	}

	public Service getService( String name, com.eviware.soapui.config.ServiceConfig.Type.Enum type )
	{
		return null;
	}

	/**
	 * The default environment keeps its endpoints on the interfaces themselves.
	 */
	public Service addNewService( String name, com.eviware.soapui.config.ServiceConfig.Type.Enum type )
	{
		throw new UnsupportedOperationException( "The default environment has no services of its own" );
	}

	/**
	 * Shared by every project, so it belongs to none.
	 */
	public com.eviware.soapui.model.project.Project getProject()
	{
		return null;
	}
}
