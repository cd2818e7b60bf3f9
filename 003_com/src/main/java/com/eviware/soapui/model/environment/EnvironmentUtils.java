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
}
