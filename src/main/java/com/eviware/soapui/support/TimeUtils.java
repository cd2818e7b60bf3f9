package com.eviware.soapui.support;

/**
 * Time spans as text.
 */
public class TimeUtils
{
	private TimeUtils()
	{
	}

	/**
	 * The time from start to end (milliseconds) as "hh:mm:ss"; hours may pass 99.
	 */
	public static String formatTimeDuration( long startMillis, long endMillis )
	{
		long seconds = Math.max( 0, endMillis - startMillis ) / 1000;
		return String.format( "%02d:%02d:%02d", seconds / 3600, ( seconds / 60 ) % 60, seconds % 60 );
	}
}
