package com.eviware.soapui.support;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Access to a JSON document given as text.
 */
public class JsonPathFacade
{
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final JsonNode json;

	/**
	 * Parses the text; text that is not JSON gives an IllegalArgumentException.
	 */
	public JsonPathFacade( String content )
	{
		try
		{
			this.json = MAPPER.readTree( content );
		}
		catch( JsonProcessingException e )
		{
			throw new IllegalArgumentException( "Not valid JSON: " + e.getOriginalMessage(), e );
		}
	}

	public JsonNode getJSON()
	{
		return json;
	}
}
