package com.eviware.soapui.monitor;

import org.eclipse.jetty.util.thread.QueuedThreadPool;

/**
 * Thread pool of the Jetty server that serves the mocks and virts. Its threads are daemons, so a
 * running server does not keep the program alive, and are named after the pool.
 */
public class SoapUIJettyThreadPool extends QueuedThreadPool {

	public SoapUIJettyThreadPool()
	{
		setName( "SoapUI-Jetty" );
		setDaemon( true );
	}
}
