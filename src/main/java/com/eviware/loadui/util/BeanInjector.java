package com.eviware.loadui.util;

import com.google.inject.Inject;
import com.google.inject.Injector;

/**
 * Hands out the objects of the load engine from the injector that installed it (see
 * LoadUICmdBaseModule).
 */
public final class BeanInjector
{
	@Inject
	private static Injector injector;

	private BeanInjector()
	{
	}

	public static <T> T getBean( Class<T> type )
	{
		if( injector == null )
			throw new IllegalStateException( "The load engine has not been installed" );
		return injector.getInstance( type );
	}
}
