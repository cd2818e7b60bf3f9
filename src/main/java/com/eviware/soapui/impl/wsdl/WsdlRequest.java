/*
 * Builds the HTTP body of a SOAP request, which is always sent by POST. When both a password type
 * and a username are set, buildRequestBody takes the envelope's namespace prefix from its Body
 * tag. It then splices in a wsse:Security block holding the UsernameToken from usernameToken,
 * either inside an existing Header element or inside a new one placed before the Body.
 */
package com.eviware.soapui.impl.wsdl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;

import com.eviware.soapui.config.HttpRequestConfig;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.StringUtils;

/**
 * A SOAP request: the envelope is posted as XML. With a WS-Security password type
 * (<code>PasswordText</code> or <code>PasswordDigest</code>) and a username, a UsernameToken is put
 * into the envelope's header.
 */
public class WsdlRequest extends AbstractHttpRequest<HttpRequestConfig>
{
	public static final String PW_TYPE_TEXT = "PasswordText";
	public static final String PW_TYPE_DIGEST = "PasswordDigest";
	private static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	/**
	 * Ends with '#' so that appending PW_TYPE_TEXT or PW_TYPE_DIGEST forms the full Type attribute
	 * URI of the password element.
	 */
	private static final String TOKEN_PROFILE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#";

	/**
	 * A null or empty value adds no token; any other value except PW_TYPE_DIGEST produces a
	 * plain-text password.
	 */
	private String wssPasswordType;

	public WsdlRequest( ModelItem parent, HttpRequestConfig config )
	{
		super( config, parent, "/request.png" );
	}

	@Override
	public com.eviware.soapui.impl.rest.RestRequestInterface.HttpMethod getMethod()
	{
		return com.eviware.soapui.impl.rest.RestRequestInterface.HttpMethod.POST;
	}

	@Override
	public String getMediaType()
	{
		String mediaType = super.getMediaType();
		// Falls back to XML in UTF-8 when the inherited media type is null or empty.
		return StringUtils.hasContent( mediaType ) ? mediaType : "text/xml; charset=utf-8";
	}

	public String getWssPasswordType()
	{
		return wssPasswordType;
	}

	public void setWssPasswordType( String wssPasswordType )
	{
		this.wssPasswordType = wssPasswordType;
	}

	@Override
	protected String buildRequestBody()
	{
		String envelope = getRequestContent();
		// Without an envelope, a password type or a username, the content is sent unchanged.
		if( envelope == null || !StringUtils.hasContent( wssPasswordType ) || !StringUtils.hasContent( getUsername() ) )
			return envelope;
		// For '<soapenv:Body>', bodyStart points at ':Body', tagStart is the '<' before it and the
		// prefix is 'soapenv'; an envelope without ':Body' is sent unchanged.
		int bodyStart = envelope.indexOf( ":Body" );
		int tagStart = bodyStart < 0 ? -1 : envelope.lastIndexOf( '<', bodyStart );
		if( tagStart < 0 )
			return envelope;
		String prefix = envelope.substring( tagStart + 1, bodyStart );
		String security = "<wsse:Security xmlns:wsse=\"" + WSSE_NS + "\" xmlns:wsu=\"" + WSU_NS + "\">"
				+ usernameToken() + "</wsse:Security>";
		int headerStart = envelope.indexOf( "<" + prefix + ":Header>" );
		if( headerStart >= 0 )
		{
			// 9 covers '<' plus ':Header>', so with prefix 'soapenv' (7 characters) the block goes
			// right after the 16-character '<soapenv:Header>'.
			int insertAt = headerStart + prefix.length() + 9;
			return envelope.substring( 0, insertAt ) + security + envelope.substring( insertAt );
		}
		// With no matching Header, a new one wraps the block and is placed just before the Body's
		// opening tag.
		return envelope.substring( 0, tagStart ) + "<" + prefix + ":Header>" + security + "</" + prefix + ":Header>"
				+ envelope.substring( tagStart );
	}

	private String usernameToken()
	{
		// A null password is treated as empty in both the text and the digest forms.
		String password = getPassword() == null ? "" : getPassword();
		StringBuilder token = new StringBuilder( "<wsse:UsernameToken><wsse:Username>" ).append( escapeXml( getUsername() ) )
				.append( "</wsse:Username>" );
		if( PW_TYPE_DIGEST.equals( wssPasswordType ) )
		{
			// The random 16-byte nonce and the current UTC time are both sent in the token, so
			// each build yields a different digest.
			byte[] nonce = new byte[16];
			new SecureRandom().nextBytes( nonce );
			String created = Instant.now().toString();
			token.append( "<wsse:Password Type=\"" ).append( TOKEN_PROFILE ).append( PW_TYPE_DIGEST ).append( "\">" )
					.append( digest( nonce, created, password ) ).append( "</wsse:Password><wsse:Nonce>" )
					.append( Base64.getEncoder().encodeToString( nonce ) ).append( "</wsse:Nonce><wsu:Created>" )
					.append( created ).append( "</wsu:Created>" );
		}
		else
		{
			token.append( "<wsse:Password Type=\"" ).append( TOKEN_PROFILE ).append( PW_TYPE_TEXT ).append( "\">" )
					.append( escapeXml( password ) ).append( "</wsse:Password>" );
		}
		return token.append( "</wsse:UsernameToken>" ).toString();
	}

	private static String escapeXml( String text )
	{
		// Covers the characters that matter in element text; the ampersand is replaced first so
		// the entities added afterwards are not escaped again.
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}

	/**
	 * Base64( SHA-1( nonce + created + password ) ), as the username token profile defines.
	 */
	private static String digest( byte[] nonce, String created, String password )
	{
		try
		{
			MessageDigest sha1 = MessageDigest.getInstance( "SHA-1" );
			sha1.update( nonce );
			sha1.update( created.getBytes( StandardCharsets.UTF_8 ) );
			sha1.update( password.getBytes( StandardCharsets.UTF_8 ) );
			return Base64.getEncoder().encodeToString( sha1.digest() );
		}
		catch( NoSuchAlgorithmException e )
		{
			// Every Java platform must provide SHA-1, so this is not expected at run time.
			throw new IllegalStateException( e );
		}
	}
}
