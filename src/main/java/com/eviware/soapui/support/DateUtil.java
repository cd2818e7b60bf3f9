package com.eviware.soapui.support;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts shown in logs and transaction views, in the JVM's default time zone.
 */
public class DateUtil
{
	private static final String SIMPLE_WITH_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String EXTRA_FULL = "yyyy-MM-dd HH:mm:ss.SSS zzz";
	private static final String DATE = "yyyy-MM-dd";
	private static final String FULL = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_TIME = "yyyy-MM-dd_HH-mm-ss";

	private DateUtil()
	{
	}

	/**
	 * For example "2024-03-01 14:05:09.123".
	 */
	public static String formatSimpleWithMillis( Date date )
	{
		return new SimpleDateFormat( SIMPLE_WITH_MILLIS ).format( date );
	}

	/**
	 * Date, time with milliseconds and time zone, for example "2024-03-01 14:05:09.123 CET".
	 */
	public static String formatExtraFull( Date date )
	{
		return new SimpleDateFormat( EXTRA_FULL ).format( date );
	}

	/**
	 * The day only, for example "2024-03-01".
	 */
	public static String formatDate( Date date )
	{
		return new SimpleDateFormat( DATE ).format( date );
	}

	/**
	 * Date and time to the second, for example "2024-03-01 14:05:09".
	 */
	public static String formatFull( Date date )
	{
		return new SimpleDateFormat( FULL ).format( date );
	}

	/**
	 * Date and time to the second in a form that fits in a file name, for example
	 * "2024-03-01_14-05-09".
	 */
	public static String formatDateTime( Date date )
	{
		return new SimpleDateFormat( DATE_TIME ).format( date );
	}
}
