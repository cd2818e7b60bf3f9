/*
 * Wraps a Jersey JAX-RS client that sends HTTP GET, POST, PUT and DELETE requests asking for JSON
 * responses. init must run first: it builds the client and registers a source-detection filter,
 * and every send method goes through ensureClient, which throws IllegalStateException while the
 * client is null. initAuthenticationFilter then chooses basic or token authentication and
 * registers it on the same client, so every later request carries it. The ClientConfig made while
 * building the client is kept and exposed through getClientConfig.
 */
package com.welvitro.servicev.server.proxy;

import com.eviware.soapui.support.MessageSupport;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JerseyHttpClient
{
	private final String ACCEPT_MEDIA_TYPE = MediaType.APPLICATION_JSON;
	/**
	 * Typed as Object because it holds either a basic-auth feature or a TokenAuthenticationFilter;
	 * null until initAuthenticationFilter assigns it.
	 */
	private Object authFilter;
	private Object sourceFilter;
	private Client client;
	/**
	 * Assigned as a side effect of buildClientWithoutCertificateValidation, so it is null before
	 * init.
	 */
	private ClientConfig clientConfig;
	private Logger logger = LoggerFactory.getLogger( JerseyHttpClient.class );
	private static final MessageSupport messages = MessageSupport.getMessages(JerseyHttpClient.class);

	/**
	 * Stays false if the first initAuthenticationFilter call failed to build the probe URI.
	 */
	boolean hasAuthenticationFilter()
	{
		if (authFilter != null)
		{
			return true;
		}
		return false;
	}

	public void init() throws KeyManagementException, NoSuchAlgorithmException
	{
		this.client = buildClientWithoutCertificateValidation();
		sourceFilter = new BackwardCompatibilitySourceDetectionFilter();
		this.client.register( sourceFilter );
	}

	public void initAuthenticationFilter( String login, String password, String hostPortPath, boolean defaultCredentials )
	{
		if ( defaultCredentials )
		{
			authFilter = HttpAuthenticationFeature.basic( "defaultUser", "DEFAULT_PASSWORD_PLACEHOLDER" );
		}
		else
		{
			// defaultIfBlank turns null or blank into "" before trimming, so null gives "" and "
			// bob " gives "bob".
			String user = StringUtils.defaultIfBlank( login, "" ).trim();
			String pass = StringUtils.defaultIfBlank( password, "" ).trim();
			try
			{
				// servers without the info endpoint only support basic authentication
				Response response = sendGetRequest( new URI( hostPortPath + "/api/v3" + "/info/about" ) );
				// The status is read and the response closed at once, so the probe's connection is
				// released before the filter is chosen.
				int status = response.getStatus();
				response.close();
				// Only a 404 selects basic authentication; any other status, such as 200, 401 or
				// 500, selects the token filter built from hostPortPath.
				if ( status == 404 )
				{
					authFilter = HttpAuthenticationFeature.basic( user, pass );
				}
				else
				{
					authFilter = new TokenAuthenticationFilter( hostPortPath );
				}
			}
			catch ( URISyntaxException e )
			{
				// Nothing is assigned here, so authFilter keeps its earlier value (null on a first
				// call) and that value is still registered below.
				logger.error(messages.get("JerseyHttpClient.Uri.Syntax.Error"));
			}
		}
		// Registering on the shared client makes the filter apply to all requests sent after this
		// call; the probe above was sent before it.
		client.register( authFilter );
	}

	boolean isTokenAuthentication()
	{
		return this.authFilter instanceof TokenAuthenticationFilter;
	}

	public Response sendPostRequest( URI targetUri, String body, String contentType )
	{
		ensureClient();
		return client.target( targetUri ).request().accept( ACCEPT_MEDIA_TYPE ).post( Entity.entity( body, contentType ) );
	}

	public Response sendPostRequest( URI targetUri, byte[] body, String contentType )
	{
		ensureClient();
		return client.target( targetUri ).request().accept( ACCEPT_MEDIA_TYPE ).post( Entity.entity( body, contentType ) );
	}

	public Response sendPostRequest( URI targetUri, byte[] body, String contentType, MultivaluedMap headers )
	{
		ensureClient();
		return client.target( targetUri ).request().accept( ACCEPT_MEDIA_TYPE ).headers( headers ).post( Entity.entity( body, contentType ) );
	}

	public Response sendPutRequest( URI targetUri )
	{
		ensureClient();
		// JAX-RS put needs an entity, so an empty string typed as JSON is sent as the body.
		return client.target( targetUri ).request().accept( ACCEPT_MEDIA_TYPE ).put( Entity.json( "" )  );
	}

	public Response sendPutRequest( URI targetUri, byte[] body, String contentType )
	{
		ensureClient();
		return client.target( targetUri ).request().accept( ACCEPT_MEDIA_TYPE ).put( Entity.entity( body, contentType ) );
	}

	public Response sendPutRequest( URI targetUri, byte[] body, String contentType, MultivaluedMap headers )
	{
		ensureClient();
		return client.target( targetUri ).request().accept( ACCEPT_MEDIA_TYPE ).headers( headers ).put( Entity.entity( body, contentType ) );
	}

	public Response sendPostWithoutBodyRequest( URI targetUri )
	{
		ensureClient();
		// Same empty JSON entity as the bodiless PUT, since post also requires one.
		return client.target( targetUri ).request().accept( ACCEPT_MEDIA_TYPE ).post( Entity.json( "" ) );
	}

	public Response sendGetRequest( URI targetUri )
	{
		ensureClient();
		return client.target( targetUri ).request().accept( ACCEPT_MEDIA_TYPE ).get();
	}

	public Response sendGetRequest( URI targetUri, MultivaluedMap headers )
	{
		ensureClient();
		return client.target( targetUri ).request().accept( ACCEPT_MEDIA_TYPE ).headers( headers ).get();
	}

	public Response sendDeleteRequest( URI targetUri )
	{
		ensureClient();
		return client.target( targetUri ).request().accept( ACCEPT_MEDIA_TYPE ).delete();
	}

	/**
	 * Guard shared by every send method; init is the only method here that assigns client.
	 */
	private void ensureClient()
	{
		if ( client == null )
		{
			throw new IllegalStateException(messages.get("JerseyHttpClient.Initialization.Error"));
		}
	}

	/**
	 * Builds a TLS SSLContext whose single trust manager returns from both checks without
	 * throwing, and pairs it with a hostname verifier that returns true for every host.
	 */
	private Client buildClientWithoutCertificateValidation() throws NoSuchAlgorithmException, KeyManagementException
	{
		// bypass cert validation

		SSLContext ctx = SSLContext.getInstance( "TLS" );
		ctx.init( null, new TrustManager[] { new X509TrustManager()
		{
			public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException
			{
			}

			public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException
			{
			}

			public X509Certificate[] getAcceptedIssuers()
			{
				return null;
			}
		} }, new SecureRandom() );

		SSLSocketFactory factory = ctx.getSocketFactory();
		// A fresh ClientConfig replaces the field each time this runs, so getClientConfig returns
		// the one used by the latest init.
		clientConfig = new ClientConfig();
		Client cli = ClientBuilder.newBuilder().
                        withConfig(clientConfig).
                        hostnameVerifier((s1, s2) -> true)
                        .sslContext( ctx )
                        .build();
		return cli;
	}

	public ClientConfig getClientConfig()
	{
		return clientConfig;
	}

}
