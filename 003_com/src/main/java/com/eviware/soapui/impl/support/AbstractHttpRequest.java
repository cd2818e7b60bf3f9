package com.eviware.soapui.impl.support;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.eviware.soapui.config.HttpRequestConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.Submit;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.iface.SubmitListener;
import com.eviware.soapui.support.StringUtils;

/**
 * A request sent over HTTP: endpoint, method, body and credentials are kept in its config. With a
 * username the request carries Basic credentials (<code>domain\\user</code> when a domain is set).
 */
public abstract class AbstractHttpRequest<T extends HttpRequestConfig> extends AbstractWsdlModelItem<T> implements Request
{
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout( Duration.ofSeconds( 30 ) )
			.followRedirects( HttpClient.Redirect.NORMAL ).build();

	private final List<SubmitListener> submitListeners = new CopyOnWriteArrayList<>();

	protected AbstractHttpRequest( T config, ModelItem parent, String iconPath )
	{
		super( config, parent, iconPath );
	}

	public void addSubmitListener( SubmitListener listener )
	{
		submitListeners.add( listener );
	}

	public void removeSubmitListener( SubmitListener listener )
	{
		submitListeners.remove( listener );
	}

	/**
	 * Sends the request on a background thread. The submit listeners hear beforeSubmit (a false
	 * answer cancels the submit) and afterSubmit, when the submit holds its response or error.
	 * The context is the run's, null for a submit outside a test run.
	 */
	public HttpSubmit submitInBackground( SubmitContext context )
	{
		HttpSubmit submit = new HttpSubmit( this );
		Thread thread = new Thread( () -> {
			for( SubmitListener listener : submitListeners )
				if( !listener.beforeSubmit( submit, context ) )
					submit.cancel();
			if( submit.getStatus() == Submit.Status.RUNNING )
			{
				try
				{
					submit.finish( submit(), null );
				}
				catch( Exception e )
				{
					submit.finish( null, e );
				}
			}
			for( SubmitListener listener : submitListeners )
				listener.afterSubmit( submit, context );
		}, "Submit " + getName() );
		thread.setDaemon( true );
		submit.thread = thread;
		thread.start();
		return submit;
	}

	public String getEndpoint()
	{
		return getConfig().getEndpoint();
	}

	public void setEndpoint( String endpoint )
	{
		getConfig().setEndpoint( endpoint );
	}

	public String getMethod()
	{
		String method = getConfig().getMethod();
		return StringUtils.hasContent( method ) ? method.toUpperCase() : "GET";
	}

	public String getRequestContent()
	{
		return getConfig().isSetRequest() ? getConfig().getRequest().getStringValue() : null;
	}

	public String getMediaType()
	{
		return getConfig().getMediaType();
	}

	public String getUsername()
	{
		return getConfig().getUsername();
	}

	public void setUsername( String username )
	{
		getConfig().setUsername( username );
	}

	public String getPassword()
	{
		return getConfig().getPassword();
	}

	public void setPassword( String password )
	{
		getConfig().setPassword( password );
	}

	public String getDomain()
	{
		return getConfig().getDomain();
	}

	public void setDomain( String domain )
	{
		getConfig().setDomain( domain );
	}

	/**
	 * The service of the project's environments whose endpoint this request is sent to when an
	 * environment is active.
	 */
	public String getServiceName()
	{
		return getConfig().getService();
	}

	public ModelItem getModelItem()
	{
		return this;
	}

	/**
	 * The body as sent; subclasses may complete it (for example with security headers).
	 */
	protected String buildRequestBody()
	{
		return getRequestContent();
	}

	/**
	 * Sends the request and waits for the whole response.
	 */
	public HttpResult submit() throws IOException, InterruptedException
	{
		HttpRequest.Builder builder = HttpRequest.newBuilder( URI.create( getEndpoint() ) )
				.timeout( Duration.ofSeconds( 60 ) );
		String body = buildRequestBody();
		builder.method( getMethod(), StringUtils.hasContent( body ) ? HttpRequest.BodyPublishers.ofString( body,
				StandardCharsets.UTF_8 ) : HttpRequest.BodyPublishers.noBody() );
		if( StringUtils.hasContent( body ) && StringUtils.hasContent( getMediaType() ) )
			builder.header( "Content-Type", getMediaType() );
		if( StringUtils.hasContent( getUsername() ) )
		{
			String user = StringUtils.hasContent( getDomain() ) ? getDomain() + "\\" + getUsername() : getUsername();
			String password = getPassword() == null ? "" : getPassword();
			builder.header( "Authorization", "Basic "
					+ Base64.getEncoder().encodeToString( ( user + ":" + password ).getBytes( StandardCharsets.UTF_8 ) ) );
		}
		long start = System.nanoTime();
		HttpResponse<String> response = CLIENT.send( builder.build(), HttpResponse.BodyHandlers.ofString() );
		return new HttpResult( this, response, ( System.nanoTime() - start ) / 1_000_000 );
	}

	/**
	 * The response of one submit.
	 */
	/**
	 * The text with its carriage returns written as the character reference &#13;, so that they
	 * survive the line-end normalisation of the project XML.
	 */
	public static String escapeCarriageReturnsIn( String text )
	{
		return text == null ? null : text.replace( "\r", "&#13;" );
	}

	/**
	 * The text with the &#13; references written by escapeCarriageReturnsIn turned back into
	 * carriage returns.
	 */
	public static String unescapeCarriageReturnsIn( String text )
	{
		return text == null ? null : text.replace( "&#13;", "\r" );
	}

	/**
	 * One background submit: RUNNING until it finishes, fails or is canceled.
	 */
	public static class HttpSubmit implements Submit
	{
		private final Request request;
		private volatile Status status = Status.RUNNING;
		private volatile HttpResult response;
		private volatile Exception error;
		private volatile Thread thread;

		HttpSubmit( Request request )
		{
			this.request = request;
		}

		/**
		 * Cancels a running submit; one that has ended keeps its status.
		 */
		public synchronized void cancel()
		{
			if( status != Status.RUNNING )
				return;
			status = Status.CANCELED;
			if( thread != null && thread != Thread.currentThread() )
				thread.interrupt();
		}

		synchronized void finish( HttpResult result, Exception e )
		{
			if( status != Status.RUNNING )
				return;
			response = result;
			error = e;
			status = e == null ? Status.FINISHED : Status.ERROR;
		}

		@Override
		public Request getRequest()
		{
			return request;
		}

		@Override
		public Status getStatus()
		{
			return status;
		}

		@Override
		public HttpResult getResponse()
		{
			return response;
		}

		@Override
		public Exception getError()
		{
			return error;
		}
	}

	public static class HttpResult implements Response
	{
		private final Request request;
		private final HttpResponse<String> response;
		private final long timeTaken;

		HttpResult( Request request, HttpResponse<String> response, long timeTaken )
		{
			this.request = request;
			this.response = response;
			this.timeTaken = timeTaken;
		}

		public Request getRequest()
		{
			return request;
		}

		public int getStatusCode()
		{
			return response.statusCode();
		}

		public String getContentAsString()
		{
			return response.body();
		}

		public String getContentType()
		{
			return response.headers().firstValue( "Content-Type" ).orElse( null );
		}

		public long getContentLength()
		{
			return response.body() == null ? 0 : response.body().getBytes( StandardCharsets.UTF_8 ).length;
		}

		public long getTimeTaken()
		{
			return timeTaken;
		}
	}
}
