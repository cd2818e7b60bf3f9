package com.eviware.soapui.impl.support;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.eviware.soapui.config.HttpRequestConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.wsdl.WsdlSubmit;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.Submit;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.iface.SubmitListener;
import com.eviware.soapui.support.MissedEndpointException;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

/**
 * A request sent over HTTP: endpoint, method, body and credentials are kept in its config. With a
 * username the request carries Basic credentials (<code>domain\\user</code> when a domain is set).
 */
public abstract class AbstractHttpRequest<T extends HttpRequestConfig> extends AbstractWsdlModelItem<T>
		implements Request, AbstractHttpRequestInterface
{
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout( Duration.ofSeconds( 30 ) )
			.followRedirects( HttpClient.Redirect.NORMAL ).build();

	/**
	 * The expansion context of the submit running on this thread.
	 */
	private static final ThreadLocal<com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext> SUBMIT_CONTEXT = new ThreadLocal<>();

	private final List<SubmitListener> submitListeners = new CopyOnWriteArrayList<>();
	private volatile HttpResult response;

	protected AbstractHttpRequest( T config, ModelItem parent, String iconPath )
	{
		super( config, parent, iconPath );
	}

	/**
	 * A request of an operation (forLoadTest: made for a load-test run; this base keeps nothing
	 * different for it).
	 */
	protected AbstractHttpRequest( T config, ModelItem parent, String iconPath, boolean forLoadTest )
	{
		this( config, parent, iconPath );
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
		return startSubmit( context, true );
	}

	/**
	 * Sends the request as submitInBackground does, on a background thread when async, else in the
	 * calling thread (the submit has ended when this returns). A finished submit's response becomes
	 * the request's response.
	 */
	public Submit submit( SubmitContext context, boolean async ) throws Request.SubmitException, MissedEndpointException
	{
		return startSubmit( context, async );
	}

	protected HttpSubmit startSubmit( SubmitContext context, boolean async )
	{
		HttpSubmit submit = new HttpSubmit( this );
		Runnable send = () -> {
			for( SubmitListener listener : submitListeners )
				if( !listener.beforeSubmit( submit, context ) )
					submit.cancel();
			if( submit.getStatus() == Submit.Status.RUNNING )
			{
				try
				{
					submit.finish( submit( context ), null );
				}
				catch( Exception e )
				{
					submit.finish( null, e );
				}
			}
			if( submit.getResponse() != null )
				setResponse( submit.getResponse() );
			for( SubmitListener listener : submitListeners )
				listener.afterSubmit( submit, context );
		};
		if( !async )
		{
			send.run();
			return submit;
		}
		Thread thread = new Thread( send, "Submit " + getName() );
		thread.setDaemon( true );
		submit.setThread( thread );
		thread.start();
		return submit;
	}

	/**
	 * The response of the last submit that brought one; null before.
	 */
	public HttpResult getResponse()
	{
		return response;
	}

	protected void setResponse( HttpResult response )
	{
		HttpResult old = this.response;
		this.response = response;
		notifyPropertyChanged( RESPONSE_PROPERTY, old, response );
	}

	public String getEndpoint()
	{
		return getConfig().getEndpoint();
	}

	public void setEndpoint( String endpoint )
	{
		getConfig().setEndpoint( endpoint );
	}

	public RestRequestInterface.HttpMethod getMethod()
	{
		String method = getConfig().getMethod();
		return StringUtils.hasContent( method ) ? RestRequestInterface.HttpMethod.valueOf( method.toUpperCase() )
				: RestRequestInterface.HttpMethod.GET;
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

	/**
	 * The attachment parts the request's definition declares; a plain HTTP request declares none.
	 */
	public com.eviware.soapui.model.iface.MessagePart.AttachmentPart[] getDefinedAttachmentParts()
	{
		return new com.eviware.soapui.model.iface.MessagePart.AttachmentPart[0];
	}

	/**
	 * The declared attachment part with the name, null when there is none.
	 */
	public com.eviware.soapui.impl.wsdl.HttpAttachmentPart getAttachmentPart( String partName )
	{
		for( com.eviware.soapui.model.iface.MessagePart.AttachmentPart part : getDefinedAttachmentParts() )
			if( part instanceof com.eviware.soapui.impl.wsdl.HttpAttachmentPart
					&& ( ( com.eviware.soapui.impl.wsdl.HttpAttachmentPart )part ).getName().equals( partName ) )
				return ( com.eviware.soapui.impl.wsdl.HttpAttachmentPart )part;
		return null;
	}

	/**
	 * The message parts of the request and response as the definition declares them; a plain HTTP
	 * request has no declared parts.
	 */
	public com.eviware.soapui.model.iface.MessagePart[] getRequestParts()
	{
		return new com.eviware.soapui.model.iface.MessagePart[0];
	}

	public com.eviware.soapui.model.iface.MessagePart[] getResponseParts()
	{
		return new com.eviware.soapui.model.iface.MessagePart[0];
	}

	/**
	 * The data the request keeps per environment; only kinds of request that keep such data have
	 * one.
	 */
	@javax.annotation.Nonnull
	protected com.eviware.soapui.environmentspec.AbstractRequestDataHolder getDataHolder()
	{
		throw new UnsupportedOperationException( getClass().getSimpleName() + " keeps no per-environment data" );
	}

	/**
	 * Lets go of the per-environment data when the request is released; nothing is held here.
	 */
	protected void releaseDataHolder()
	{
	}

	/**
	 * The JMS headers and properties sent when the request goes to a JMS endpoint; none are set on
	 * a plain HTTP request.
	 */
	public com.eviware.soapui.impl.wsdl.support.jms.header.JMSHeaderConfig getJMSHeaderConfig()
	{
		return new com.eviware.soapui.impl.wsdl.support.jms.header.JMSHeaderConfig();
	}

	public com.eviware.soapui.impl.wsdl.support.jms.property.JMSPropertiesConfig getJMSPropertiesConfig( boolean create )
	{
		return new com.eviware.soapui.impl.wsdl.support.jms.property.JMSPropertiesConfig();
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
	 * Where the request goes: its endpoint; subclasses may add to it (a resource path, query
	 * parameters).
	 */
	protected URI buildRequestUri()
	{
		return URI.create( getSubmitEndpoint() );
	}

	/**
	 * The endpoint of the request's service in the project's active environment (the service of
	 * the request's interface, else the one its config names); null in the default environment or
	 * when the environment has no endpoint for it.
	 */
	public com.eviware.soapui.model.environment.Endpoint getActiveEnvironmentEndpoint()
	{
		com.eviware.soapui.model.environment.Environment environment = getProject() == null ? null : getProject()
				.getActiveEnvironment();
		if( environment == null || com.eviware.soapui.model.environment.EnvironmentUtils.isDefaultEnvironment( environment.getName() ) )
			return null;
		com.eviware.soapui.model.environment.Service service = null;
		for( ModelItem item = getParent(); item != null && service == null; item = item.getParent() )
			if( item instanceof com.eviware.soapui.model.iface.Interface )
				service = environment.getService( item.getName(), com.eviware.soapui.model.environment.EnvironmentUtils
						.getInterfaceServiceType( ( com.eviware.soapui.model.iface.Interface<?> )item ) );
		if( service == null && getServiceName() != null )
			service = environment.getService( getServiceName() );
		return service == null || service.getEndpoint().getConfig() == null ? null : service.getEndpoint();
	}

	/**
	 * Where a submit goes: the active environment's endpoint for the request when it has an
	 * address, else the request's own; property expansions in it expanded.
	 */
	protected String getSubmitEndpoint()
	{
		com.eviware.soapui.model.environment.Endpoint endpoint = getActiveEnvironmentEndpoint();
		return expandForSubmit( endpoint != null && StringUtils.hasContent( endpoint.getEndpointString() ) ? endpoint
				.getEndpointString() : getEndpoint() );
	}

	/**
	 * The text with its property expansions expanded against the context of the running submit
	 * (the request's own when the submit has none).
	 */
	protected String expandForSubmit( String text )
	{
		com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext context = SUBMIT_CONTEXT.get();
		return text == null ? null : com.eviware.soapui.model.propertyexpansion.PropertyExpander.expandProperties(
				context != null ? context : new com.eviware.soapui.model.propertyexpansion.DefaultPropertyExpansionContext(
						this ), text );
	}

	/**
	 * Headers sent with every submit besides the content type and credentials.
	 */
	protected StringToStringMap getRequestHeaders()
	{
		return new StringToStringMap();
	}

	/**
	 * Sends the request and waits for the whole response.
	 */
	public HttpResult submit() throws IOException, InterruptedException
	{
		return submit( ( com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext )null );
	}

	/**
	 * Sends the request with its property expansions (endpoint, body, headers) expanded against
	 * the context, and with the credentials of the active environment's endpoint when it has them.
	 */
	public HttpResult submit( com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext context )
			throws IOException, InterruptedException
	{
		SUBMIT_CONTEXT.set( context );
		try
		{
			return send();
		}
		finally
		{
			SUBMIT_CONTEXT.remove();
		}
	}

	private HttpResult send() throws IOException, InterruptedException
	{
		HttpRequest.Builder builder = HttpRequest.newBuilder( buildRequestUri() )
				.timeout( Duration.ofSeconds( 60 ) );
		String body = expandForSubmit( buildRequestBody() );
		builder.method( getMethod().name(), StringUtils.hasContent( body ) ? HttpRequest.BodyPublishers.ofString( body,
				StandardCharsets.UTF_8 ) : HttpRequest.BodyPublishers.noBody() );
		for( Map.Entry<String, String> header : getRequestHeaders().entrySet() )
			builder.header( header.getKey(), header.getValue() == null ? "" : expandForSubmit( header.getValue() ) );
		if( StringUtils.hasContent( body ) && StringUtils.hasContent( getMediaType() ) )
			builder.header( "Content-Type", getMediaType() );
		com.eviware.soapui.model.environment.Endpoint environmentEndpoint = getActiveEnvironmentEndpoint();
		boolean environmentCredentials = environmentEndpoint != null
				&& StringUtils.hasContent( environmentEndpoint.getConfig().getUsername() );
		String username = environmentCredentials ? environmentEndpoint.getConfig().getUsername() : getUsername();
		String domain = environmentCredentials ? environmentEndpoint.getConfig().getDomain() : getDomain();
		if( StringUtils.hasContent( username ) )
		{
			String user = expandForSubmit( StringUtils.hasContent( domain ) ? domain + "\\" + username : username );
			String password = environmentCredentials ? environmentEndpoint.getConfig().getPassword() : getPassword();
			password = password == null ? "" : expandForSubmit( password );
			builder.header( "Authorization", "Basic "
					+ Base64.getEncoder().encodeToString( ( user + ":" + password ).getBytes( StandardCharsets.UTF_8 ) ) );
		}
		long timestamp = System.currentTimeMillis();
		long start = System.nanoTime();
		HttpResponse<String> response = CLIENT.send( builder.build(), HttpResponse.BodyHandlers.ofString() );
		return new HttpResult( this, response, ( System.nanoTime() - start ) / 1_000_000, body, timestamp );
	}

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
	 * One submit of an HTTP request; its response is an HttpResult.
	 */
	public static class HttpSubmit extends WsdlSubmit
	{
		HttpSubmit( Request request )
		{
			super( request );
		}

		@Override
		public HttpResult getResponse()
		{
			return ( HttpResult )super.getResponse();
		}
	}

	/**
	 * The response of one submit, with the request as it was sent.
	 */
	public static class HttpResult implements com.eviware.soapui.impl.wsdl.submit.transports.http.HttpResponse
	{
		private final Request request;
		private final HttpResponse<String> response;
		private final long timeTaken;
		private final String requestContent;
		private final long timestamp;

		HttpResult( Request request, HttpResponse<String> response, long timeTaken, String requestContent, long timestamp )
		{
			this.request = request;
			this.response = response;
			this.timeTaken = timeTaken;
			this.requestContent = requestContent;
			this.timestamp = timestamp;
		}

		public String getContentAsXml()
		{
			String content = response.body();
			if( content == null || content.isBlank() )
				return null;
			String trimmed = content.trim();
			if( trimmed.startsWith( "<" ) )
				return content;
			try
			{
				JsonNode json = new ObjectMapper().readTree( trimmed );
				return new XmlMapper().writer().withRootName( "Response" ).writeValueAsString( json );
			}
			catch( IOException e )
			{
				return null;
			}
		}

		public String getRequestContent()
		{
			return requestContent;
		}

		public URL getURL()
		{
			try
			{
				return response.uri().toURL();
			}
			catch( MalformedURLException e )
			{
				return null;
			}
		}

		public String getMethod()
		{
			return response.request().method();
		}

		public String getHttpVersion()
		{
			return response.version() == HttpClient.Version.HTTP_2 ? "HTTP/2" : "HTTP/1.1";
		}

		public StringToStringsMap getRequestHeaders()
		{
			return headers( response.request().headers().map() );
		}

		public StringToStringsMap getResponseHeaders()
		{
			return headers( response.headers().map() );
		}

		private static StringToStringsMap headers( Map<String, List<String>> map )
		{
			StringToStringsMap result = new StringToStringsMap();
			result.putAll( map );
			return result;
		}

		public Attachment[] getAttachments()
		{
			return new Attachment[0];
		}

		public long getTimestamp()
		{
			return timestamp;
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
