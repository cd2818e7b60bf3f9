package com.eviware.soapui.support;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON helpers.
 */
public class JsonUtil
{
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JsonUtil()
	{
	}

	/**
	 * The program's shared mapper.
	 */
	public static ObjectMapper getMapper()
	{
		return MAPPER;
	}

	/**
	 * True when the text is one complete JSON value (object, array or scalar) with nothing after it.
	 */
	public static boolean isValidJson( String text )
	{
		if( text == null || text.isBlank() )
			return false;
		try( JsonParser parser = MAPPER.createParser( text ) )
		{
			MAPPER.readTree( parser );
			return parser.nextToken() == null;
		}
		catch( IOException e )
		{
			return false;
		}
	}

	/**
	 * True when the text is a JSON object or array (a message body), not a bare scalar.
	 */
	public static boolean seemsToBeJson( String text )
	{
		if( text == null )
			return false;
		String trimmed = text.trim();
		return ( trimmed.startsWith( "{" ) || trimmed.startsWith( "[" ) ) && isValidJson( trimmed );
	}
}
