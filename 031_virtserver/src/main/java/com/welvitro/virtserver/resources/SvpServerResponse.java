/*
 * Builds JAX-RS Responses for the resources: bare status responses, responses with a given entity
 * and Content-Type, JSON responses, and a mapping from exceptions to HTTP statuses. The
 * status-and-entity forms return anonymous Response subclasses that report a fixed status and
 * entity, while jsonOK goes through Response.ResponseBuilder.
 */
package com.welvitro.virtserver.resources;

import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.security.InvalidAccessTokenException;
import com.sun.jersey.core.header.OutBoundHeaders;

import java.io.InputStream;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvpServerResponse
{
	private static final Logger logger = LoggerFactory.getLogger( SvpServerResponse.class );

	/**
	 * The metadata is a new, empty OutBoundHeaders, so no Content-Type is set; the entity may be
	 * null.
	 */
	public static Response respond( final int status, final StreamingOutput entity )
	{
		return new Response()
		{
			@Override
			public int getStatus()
			{
				return status;
			}

			@Override
			public Object getEntity()
			{
				return entity;
			}

			@Override
			public MultivaluedMap<String, Object> getMetadata()
			{
				return new OutBoundHeaders();
			}
		};
	}

	public static Response respond( int status )
	{
		// The cast selects the StreamingOutput overload, since a bare null would match both that
		// one and the String form.
		return respond( status, ( StreamingOutput ) null );
	}

	/**
	 * The checks run in order and the first matching type wins. IllegalArgumentException gives 400
	 * with its message, InvalidAccessTokenException gives 403 and ResourceNotFoundException gives
	 * 404, both without a body. InvalidConfigurationException gives 500 with an error map, and
	 * anything else is logged and answered 500 through JsonOutput.error.
	 */
	public static Response respond( Exception source )
	{
		if( source instanceof IllegalArgumentException )
		{
			return respond( Response.Status.BAD_REQUEST.getStatusCode(), JsonOutput.message(source.getMessage()) );
		}

		if( source instanceof InvalidAccessTokenException )
		{
			return respond( Response.Status.FORBIDDEN.getStatusCode() );
		}

		if( source instanceof ResourceNotFoundException )
		{
			return respond( Response.Status.NOT_FOUND.getStatusCode() );
		}
		if( source instanceof InvalidConfigurationException )
		{
			return respond( Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), JsonOutput.simpleMap("error", source.getMessage()));
		}

		logger.error( source.getMessage(), source );
		return respond( Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), JsonOutput.error( source ) );
	}

	/**
	 * The headers are rebuilt on each getMetadata call and hold only the given Content-Type.
	 */
	public static Response respond( final int status, final InputStream entity, final String contentType )
	{
		return new Response()
		{
			@Override
			public int getStatus()
			{
				return status;
			}

			@Override
			public Object getEntity()
			{
				return entity;
			}

			@Override
			public MultivaluedMap<String, Object> getMetadata()
			{
				OutBoundHeaders headers = new OutBoundHeaders();
				headers.putSingle( "Content-Type", contentType );
				return headers;
			}
		};
	}

	public static Response jsonOK( StreamingOutput stream )
	{
		return jsonOK( stream, Response.Status.OK.getStatusCode());
	}
	/**
	 * For example, jsonOK(stream, 201) gives status 201, with Content-Type application/json and
	 * the stream as the body.
	 */
	public static Response jsonOK( StreamingOutput stream, int status)
	{
		Response.ResponseBuilder builder = Response.status( status );
		builder.header( "Content-Type", "application/json" );
		builder.entity( stream );

		return builder.build();
	}

	public static Response respond( int status, String message )
	{
		return respond( status, JsonOutput.message(message) );
	}

}
