package com.eviware.soapui.support;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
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

	/**
	 * With validate, as {@link #seemsToBeJson(String)}; without, only whether the text starts as an
	 * object or array does.
	 */
	public static boolean seemsToBeJson( String text, boolean validate )
	{
		if( validate )
			return seemsToBeJson( text );
		if( text == null )
			return false;
		String trimmed = text.trim();
		return trimmed.startsWith( "{" ) || trimmed.startsWith( "[" );
	}

	public static JsonNode parseTrimmedText( String text ) throws IOException
	{
		return MAPPER.readTree( text.trim() );
	}

	/**
	 * The JSON pretty-printed, one member per line.
	 */
	public static String format( JsonNode json ) throws IOException
	{
		return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString( json );
	}

	/**
	 * True when the text is a JSON object or array (a message body) and parses completely.
	 */
	public static boolean isValidJsonEx( String text )
	{
		return seemsToBeJson( text );
	}

	/**
	 * Throws the parser's error when the text is not one complete JSON value.
	 */
	public static void ensureJsonValid( String text ) throws IOException
	{
		try( JsonParser parser = MAPPER.createParser( text ) )
		{
			MAPPER.readTree( parser );
			if( parser.nextToken() != null )
				throw new com.fasterxml.jackson.core.JsonParseException( parser, "Unexpected content after the JSON value" );
		}
	}

	/**
	 * True for a JSON media type (application/json, application/problem+json, ...).
	 */
	public static boolean seemsToBeJsonContentType( String contentType )
	{
		return contentType != null && contentType.toLowerCase().contains( "json" );
	}
}
