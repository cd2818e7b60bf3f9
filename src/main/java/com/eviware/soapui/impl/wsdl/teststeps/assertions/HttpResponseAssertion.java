/*
 * Checks an HTTP response against one assertion element. assertResponse reads the element's type
 * to choose a status-code check or a content-token check, gets the needed value through
 * configValue, and returns the failure messages. An unrecognised type yields one error message
 * rather than an exception.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.support.AbstractHttpRequest.HttpResult;

/**
 * An assertion on the response of a request step, kept in an <code>assertion</code> element whose
 * type picks the check and whose <code>configuration</code> holds its value: <code>codes</code>
 * (comma-separated) for the status-code checks, <code>token</code> for the content checks.
 */
public class HttpResponseAssertion
{
	public static final String VALID_STATUS_CODES = "Valid HTTP Status Codes";
	public static final String INVALID_STATUS_CODES = "Invalid HTTP Status Codes";
	public static final String CONTAINS = "Simple Contains";
	public static final String NOT_CONTAINS = "Simple NotContains";

	private final TestAssertionConfig config;

	public HttpResponseAssertion( TestAssertionConfig config )
	{
		this.config = config;
	}

	public String getName()
	{
		return config.getName() == null ? config.getType() : config.getName();
	}

	/**
	 * The errors of the response against this assertion; empty when it passes.
	 */
	public List<String> assertResponse( HttpResult response )
	{
		List<String> errors = new ArrayList<>();
		String type = config.getType();
		if( VALID_STATUS_CODES.equals( type ) || INVALID_STATUS_CODES.equals( type ) )
		{
			// Spaces are removed before splitting, so " 200, 201 " becomes ["200","201"]. A
			// missing codes value leaves a single empty entry, which matches no status code.
			List<String> codes = Arrays.asList( configValue( "codes" ).replace( " ", "" ).split( "," ) );
			String code = String.valueOf( response.getStatusCode() );
			// The two booleans differ exactly when the check fails. For the valid list, status 404
			// against [200] gives true != false, an error. For the invalid list the same input
			// gives false != false, a pass.
			if( VALID_STATUS_CODES.equals( type ) != codes.contains( code ) )
				errors.add( "[" + getName() + "] Response status code:" + code + " is "
						+ ( VALID_STATUS_CODES.equals( type ) ? "not in acceptable list" : "in unacceptable list" )
						+ " of status codes" );
		}
		else if( CONTAINS.equals( type ) || NOT_CONTAINS.equals( type ) )
		{
			String token = configValue( "token" );
			// Null content counts as empty text.
			String content = response.getContentAsString() == null ? "" : response.getContentAsString();
			if( CONTAINS.equals( type ) != content.contains( token ) )
				errors.add( "[" + getName() + "] " + ( CONTAINS.equals( type ) ? "Missing token [" : "Response contains token [" )
						+ token + "] in Response" );
		}
		else
		{
			errors.add( "[" + getName() + "] Unknown assertion type [" + type + "]" );
		}
		return errors;
	}

	private String configValue( String name )
	{
		if( config.getConfiguration() != null )
		{
			XmlCursor cursor = config.getConfiguration().newCursor();
			try
			{
				// Walks only the direct children of the configuration and returns the trimmed text
				// of the first child with the matching local name. A missing configuration or
				// child gives an empty string.
				for( boolean found = cursor.toFirstChild(); found; found = cursor.toNextSibling() )
				{
					if( name.equals( cursor.getName().getLocalPart() ) )
						return cursor.getTextValue().trim();
				}
			}
			finally
			{
				cursor.dispose();
			}
		}
		return "";
	}
}
