package com.eviware.loadui.util;

public final class StringUtils
{
	private StringUtils()
	{
	}

	public static boolean isNullOrEmpty( String value )
	{
		return value == null || value.isEmpty();
	}

	/**
	 * True when the value holds something other than white space.
	 */
	public static boolean hasContent( String value )
	{
		return value != null && !value.trim().isEmpty();
	}
}
