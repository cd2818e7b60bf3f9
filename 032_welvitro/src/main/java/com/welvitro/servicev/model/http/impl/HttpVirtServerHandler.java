/*
 * Routes each HTTP request received by the Jetty server to one HttpVirtRunner and lets that
 * runner's virt build the response. handle picks the runner, by path when the request arrives on
 * the SSL connector's port and by local port otherwise, then hands the runner and its virt to
 * dispatch. dispatch posts a request event, calls the virt, and posts a response event on the
 * shared event bus. Afterwards handle flushes the response buffer whether or not a runner was
 * found.
 */
package com.welvitro.servicev.model.http.impl;

import com.eviware.soapui.impl.support.BaseMockResult;
import com.eviware.soapui.impl.wsdl.panels.mockoperation.WsdlMockResultMessageExchange;
import com.eviware.soapui.model.mock.MockResult;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.engine.impl.soapui.SoapUIHttpVirtResponse;
import com.welvitro.servicev.event.http.SvpOnHttpRequestMessage;
import com.welvitro.servicev.event.http.SvpOnHttpResponseMessage;
import com.welvitro.servicev.model.http.HttpVirt;
import com.welvitro.servicev.model.http.HttpVirtResponse;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.handler.AbstractHandler;
import org.mortbay.jetty.security.SslSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http.Virt server handler. Dispatches incoming requests to registered virt runners.
 *
 */
public class HttpVirtServerHandler extends AbstractHandler
{
	private static final Logger LOG = LoggerFactory.getLogger( HttpVirtServerHandler.class );

	/**
	 * Runners keyed by the local port they listen on; for requests on the SSL port the map values
	 * are searched by path instead.
	 */
	private Map<Integer, HttpVirtRunner> runners;
	private ReadyApiEventBus eventBus;
	/**
	 * May be null, in which case every request is routed by port alone.
	 */
	private SslSocketConnector sslConnector;

	public HttpVirtServerHandler( ReadyApiEventBus eventBus,
			Map<Integer, HttpVirtRunner> runners, SslSocketConnector sslConnector )
	{
		this.eventBus = eventBus;
		this.runners = runners;
		this.sslConnector = sslConnector;
	}

	protected void setSslConnector( SslSocketConnector sslConnector )
	{
		this.sslConnector = sslConnector;
	}

	/**
	 * Dispatch HTTP request to a Virt runner.
	 */
	public void handle( String target, HttpServletRequest request, HttpServletResponse response, int dispatch )
			throws IOException, ServletException
	{
		HttpVirtRunner runner = selectVirtRunner( request, request.getLocalPort() );
		if( runner != null )
		{
			dispatch( request, response, runner, runner.getVirt() );
		}
		else
		{
			LOG.warn( "No HttpVirtRunner was found to answer: " + request.getPathInfo() );
		}
		// Runs on both branches, so a request with no matching runner still has its response
		// flushed.
		response.flushBuffer();
	}

	/**
	 * Lookup a runner that maps to the incoming request.
	 * 
	 * @param request
	 * @param localPort
	 * @return Runner for the request or NULL if none is available.
	 */
	private HttpVirtRunner selectVirtRunner( HttpServletRequest request, int localPort )
	{
		return ( sslConnector != null && request.getLocalPort() == sslConnector.getPort() )
				? getVirtRunnerForSSL( request ) : runners.get( localPort );
	}

	/**
	 * @return HttpVirtRunner for HTTPS requests based on the request path
	 */
	private HttpVirtRunner getVirtRunnerForSSL( HttpServletRequest request )
	{
		HttpVirtRunner runner = null;
		String bestPath = "";
		for( HttpVirtRunner virtRunner : runners.values() )
		{
			String path = virtRunner.getVirt().getPath();
			// An exact path match wins at once; otherwise the longest virt path that prefixes the
			// request path is kept, e.g. for /api/orders/1 with virts at /api and /api/orders the
			// second is chosen. An empty virt path is never taken by the prefix branch, since its
			// length must exceed the best length, which starts at 0.
			if( request.getPathInfo().equals( path ) )
			{
				runner = virtRunner;
				break;
			}
			else if( request.getPathInfo().startsWith( path ) && path.length() > bestPath.length() )
			{
				bestPath = path;
				runner = virtRunner;
			}
		}
		return runner;
	}

	/**
	 * Dispatch the request to given runner/Virt pair.
	 * 
	 * @param request
	 * @param response
	 * @param runner
	 * @param virt
	 */
	private void dispatch( HttpServletRequest request, HttpServletResponse response, HttpVirtRunner runner,
			HttpVirt virt )
	{
		try
		{
			HttpVirtRequestImpl virtRequest = new HttpVirtRequestImpl( request, response );
			// The request event is posted before the virt runs, so it goes out even if dispatch
			// then throws.
			eventBus.postAsync( new SvpOnHttpRequestMessage( runner, virtRequest ) );
			HttpVirtResponse virtResponse = ( HttpVirtResponse )virt.dispatch( runner, virtRequest );
			WsdlMockResultMessageExchange exchange = null;

			if( virtResponse instanceof SoapUIHttpVirtResponse )
			{
				// Only a SoapUI response whose mock result is a BaseMockResult supplies a message
				// exchange; in every other case the response event carries null.
				MockResult mockResult = ( ( SoapUIHttpVirtResponse )virtResponse ).getMockResult();
				if( mockResult instanceof BaseMockResult )
					exchange = ( ( BaseMockResult )mockResult ).getMessageExchange();
			}

			eventBus.postAsync( new SvpOnHttpResponseMessage( runner, virtResponse, exchange ) );
		}
		catch( VirtDispatchException e )
		{
			try
			{
				// A dispatch failure becomes a 500 carrying the exception message; if sending that
				// error fails too, the failure is only logged.
				response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						"Failed to dispatch request: " + e.getMessage() );
			}
			catch( Exception sendError )
			{
				LOG.error( "Failed to dispatch HttpVirtRequest", sendError );
			}
		}
	}
}
