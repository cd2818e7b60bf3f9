package com.eviware.soapui.support.listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners that are registered for the whole application, by listener interface (for example
 * every MockRunListener that should see each mock request).
 */
public class ListenerRegistry
{
	private final Map<Class<?>, List<Object>> listeners = new ConcurrentHashMap<>();

	public <T> void addSingletonListener( Class<T> listenerType, T listener )
	{
		listeners.computeIfAbsent( listenerType, type -> new CopyOnWriteArrayList<>() ).add( listener );
	}

	/**
	 * A new list, in registration order, that the caller may change.
	 */
	public <T> List<T> getListeners( Class<T> listenerType )
	{
		List<T> result = new ArrayList<>();
		List<Object> registered = listeners.get( listenerType );
		if( registered != null )
		{
			for( Object listener : registered )
				result.add( listenerType.cast( listener ) );
		}
		return result;
	}
}
