package com.eviware.soapui.support.log;

import java.awt.SplashScreen;

/**
 * The start-up splash screen of the program (the image the launcher passes with -splash).
 */
public final class SplashAppender
{
	private SplashAppender()
	{
	}

	/**
	 * Closes the splash screen if it is still showing.
	 */
	public static void close()
	{
		SplashScreen splashScreen = SplashScreen.getSplashScreen();
		if( splashScreen != null && splashScreen.isVisible() )
			splashScreen.close();
	}
}
