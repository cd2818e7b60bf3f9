package com.eviware.soapui.support.factory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Factories that plugins and modules contribute, by factory type (for example VirtEngineFactory).
 */
public class SoapUIFactoryRegistry
{
	private final Map<Class<?>, List<Object>> factories = new ConcurrentHashMap<>();

	public <T> void addFactory( Class<T> factoryType, T factory )
	{
		factories.computeIfAbsent( factoryType, type -> new CopyOnWriteArrayList<>() ).add( factory );
	}

	/**
	 * A new list of the factories of that type, in the order they were added.
	 */
	public <T> List<T> getFactories( Class<T> factoryType )
	{
		List<T> result = new ArrayList<>();
		List<Object> registered = factories.get( factoryType );
		if( registered != null )
		{
			for( Object factory : registered )
				result.add( factoryType.cast( factory ) );
		}
		return result;
	}
}
