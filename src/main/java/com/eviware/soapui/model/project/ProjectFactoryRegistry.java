package com.eviware.soapui.model.project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;

/**
 * The project factories by project type; type <code>wsdl</code> makes the program's projects.
 */
public final class ProjectFactoryRegistry
{
	private static final Map<String, ProjectFactory<?>> factories = new ConcurrentHashMap<>();

	static
	{
		factories.put( "wsdl", new WsdlProjectProFactory() );
	}

	private ProjectFactoryRegistry()
	{
	}

	public static ProjectFactory<?> getProjectFactory( String projectType )
	{
		return factories.get( projectType );
	}
}
