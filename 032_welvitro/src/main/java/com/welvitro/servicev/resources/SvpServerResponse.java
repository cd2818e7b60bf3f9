/*
 * Builds the JAX-RS responses used by the resources: plain status responses, JSON bodies, raw
 * streams, and a mapping from exceptions to HTTP status codes. The respond overloads return
 * hand-made Response objects whose headers are created anew on each call, while jsonOK uses the
 * standard builder and sets a JSON content type.
 */
package com.welvitro.servicev.resources;

import com.welvitro.servicev.resources.json.JsonOutput;
import com.welvitro.servicev.security.InvalidAccessTokenException;
import com.sun.jersey.core.header.OutBoundHeaders;

import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.StreamingOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvpServerResponse {

	private static final Logger LOG = LoggerFactory.getLogger(SvpServerResponse.class);
	
	/**
	 * Returns a fixed status and entity. getMetadata builds a fresh empty header map on every
	 * call, so the response sets no Content-Type of its own.
	 */
	public static Response respond(int status, final StreamingOutput entity) {
		
		final int _status = status;
		
		Response r = new Response(){

			@Override
			public Object getEntity() {
				return entity;
			}

			@Override
			public int getStatus() {
				return _status;
			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public MultivaluedMap<String, Object> getMetadata() {
				return new OutBoundHeaders();
			}
		};
		
		return r;
	}

	public static Response respond(int status)
	{
		// The cast selects the StreamingOutput overload, which gives a response with no body.
		return respond(status, (StreamingOutput)null);
	}

	/**
	 * Checks run in order and the first match wins. Bad arguments give 400 with the message,
	 * invalid tokens 403, ResourceNotFoundException and its subclasses such as
	 * DeploymentNotFoundException 404, and invalid configuration 500 with an error map; anything
	 * else is logged and returns 500.
	 */
	public static Response respond(Exception ex) {
		if( ex instanceof IllegalArgumentException) return respond(HttpServletResponse.SC_BAD_REQUEST, JsonOutput.message(ex.getMessage()));
		else if( ex instanceof InvalidAccessTokenException) return respond( HttpServletResponse.SC_FORBIDDEN );
		else if( ex instanceof ResourceNotFoundException) return respond(HttpServletResponse.SC_NOT_FOUND);
		else if( ex instanceof InvalidConfigurationException)  return respond( HttpServletResponse.SC_INTERNAL_SERVER_ERROR, JsonOutput.simpleMap("error", ex.getMessage()));
		else {
			LOG.error( ex.getMessage(), ex );
			return respond(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, JsonOutput.error( ex ));
		}
	}

	/**
	 * Like the streaming variant, except that the entity is a raw stream and each header map
	 * carries the given Content-Type.
	 */
	public static Response respond(int status, final InputStream instrumentation, final String contentType) 
	{
		final int _status = status;
		final InputStream _instrumentation = instrumentation;
		
		Response r = new Response(){

			@Override
			public Object getEntity() {
				return _instrumentation;
			}

			@Override
			public int getStatus() {
				return _status;
			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public MultivaluedMap<String, Object> getMetadata() {
				OutBoundHeaders headers = new OutBoundHeaders();
				headers.putSingle( HttpHeaders.CONTENT_TYPE, contentType);
				return headers;
			}

		};
		
		return r;
	}

	/**
	 * Goes through the hand-made response, so unlike jsonOK it sets no JSON Content-Type.
	 */
	public static Response respondJsonOk(Object value)
	{
		return SvpServerResponse.respond(HttpServletResponse.SC_OK, JsonOutput.output(value));
	}
	
	public static Response jsonOK(StreamingOutput json) {
		ResponseBuilder rb;
		
		rb = Response.status(HttpServletResponse.SC_OK)
				.header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON);
		
		rb.entity(json);
		return rb.build();
	}

	/**
	 * Wraps the text as a JSON message body.
	 */
	public static Response respond(int status, String message) 
	{
		return SvpServerResponse.respond(status, JsonOutput.message(message));
	}
	
}
