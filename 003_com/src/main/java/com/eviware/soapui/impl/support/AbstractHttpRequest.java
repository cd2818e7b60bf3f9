package com.eviware.soapui.impl.support;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import com.eviware.soapui.config.HttpRequestConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.StringUtils;

/**
 * A request sent over HTTP: endpoint, method, body and credentials are kept in its config. With a
 * username the request carries Basic credentials (<code>domain\\user</code> when a domain is set).
 */
public abstract class AbstractHttpRequest<T extends HttpRequestConfig> extends AbstractWsdlModelItem<T> implements Request
{
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout( Duration.ofSeconds( 30 ) )
			.followRedirects( HttpClient.Redirect.NORMAL ).build();

	protected AbstractHttpRequest( T config, ModelItem parent, String iconPath )
	{
		super( config, parent, iconPath );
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
