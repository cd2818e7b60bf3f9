/*
 * Produces JAX-RS StreamingOutput bodies whose JSON is written only when the runtime calls write,
 * plus fixed bodies for common replies. output and filteredOutput go through the shared
 * JsonMapper. simpleMap builds a map from alternating key and value arguments.
 */
package com.welvitro.servicev.resources.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.StreamingOutput;

public class JsonOutput
{

	/**
	 * Built through message, giving the body {"message":"Specified deployment not found"}. It can
	 * be reused because the map is rebuilt on every write.
	 */
	public static final StreamingOutput DEPLOYMENT_NOT_FOUND = message("Specified deployment not found");

	public static StreamingOutput output( final Object obj )
	{
		return new StreamingOutput()
		{

			@Override
			public void write(OutputStream output) throws IOException, WebApplicationException
			{
				JsonMapper.writeObject(output, obj);
			}
		};
	}

	public static StreamingOutput filteredOutput( final Object outputObject, final Object... mixedFilter )
	{
		return new StreamingOutput()
		{
			@Override
			public void write(OutputStream output) throws IOException, WebApplicationException
			{
				JsonMapper.writeFilteredValue(output, outputObject, mixedFilter);
			}
		};
	}

	public static StreamingOutput simpleMap( final Object...mixedValues )
	{
		return new StreamingOutput()
		{

			@Override
			public void write(OutputStream output) throws IOException, WebApplicationException
			{
				Map<Object, Object> result = new HashMap<>();
				// Pairs are read as key, value, so ("message", "x") gives {"message":"x"}. An odd
				// count throws when write runs, not when the output is created.
				for( int i = 0; i < mixedValues.length; i += 2 )
				{
					result.put(mixedValues[i], mixedValues[i+1]);
				}

				// Uses a fresh ObjectMapper rather than JsonMapper's, so the HttpVirtResponse
				// serializer is not registered for values written here.
				new ObjectMapper().writeValue(output, result);
			}
		};
	}

	public static StreamingOutput message( final String message )
	{
		return simpleMap("message",message);
	}

	public static StreamingOutput error( final Throwable e )
	{
		// toString gives the exception class name, plus its message when one is set.
		return simpleMap("error", e.toString() );
	}

	public static final StreamingOutput EMPTY_OBJECT = new StreamingOutput()
	{

		@Override
		public void write(OutputStream output) throws IOException, WebApplicationException
		{
			output.write("{}".getBytes());
		}
	};
	public static final StreamingOutput NOT_IMPLEMENTED = new StreamingOutput()
	{

		@Override
		public void write(OutputStream output) throws IOException, WebApplicationException
		{
			// Writes plain text, not JSON.
			output.write("- not implemented -".getBytes());
		}
	};
}
