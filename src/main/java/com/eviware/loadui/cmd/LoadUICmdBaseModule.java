package com.eviware.loadui.cmd;

import com.eviware.loadui.util.BeanInjector;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Installs the load engine of the command-line runners.
 */
public class LoadUICmdBaseModule extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind( LoadUITestCmdLineRunner.class ).in( Singleton.class );
		requestStaticInjection( BeanInjector.class );
	}
}
