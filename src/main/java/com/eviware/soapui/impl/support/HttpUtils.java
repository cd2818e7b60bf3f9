package com.eviware.soapui.impl.support;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers for links and URLs shown or opened by the program.
 */
public final class HttpUtils
{
	private HttpUtils()
	{
	}

	/**
	 * An HTML link with the caption, for messages shown as HTML.
	 */
	public static String prepareLink( String caption, String url )
	{
		return "<a href=\"" + url + "\">" + caption + "</a>";
	}

	public static String urlEncodeWithUtf8( String value )
	{
		return URLEncoder.encode( value, StandardCharsets.UTF_8 );
	}
}
