package com.eviware.soapui.support.swing;

import java.awt.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Swing helpers of the desktop.
 */
public class SwingUtils
{
	private static final Logger log = LoggerFactory.getLogger( SwingUtils.class );

	private SwingUtils()
	{
	}

	/**
	 * Closes every window of the program and ends it with the given status.
	 */
	public static void exit( int status )
	{
		log.info( "Exiting with status {}", status );
		for( Window window : Window.getWindows() )
			window.dispose();
		System.exit( status );
	}
}
