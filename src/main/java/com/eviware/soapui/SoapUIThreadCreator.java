package com.eviware.soapui;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the worker threads of the program's pools, numbered so they can be told apart in logs and
 * thread dumps.
 */
public class SoapUIThreadCreator implements ThreadFactory
{
	private static final AtomicInteger threadNumber = new AtomicInteger( 1 );

	public Thread newThread( Runnable runnable )
	{
		Thread thread = new Thread( runnable, "SoapUIThread-" + threadNumber.getAndIncrement() );
		thread.setDaemon( true );
		return thread;
	}
}
