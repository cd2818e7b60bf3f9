package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.types.StringToStringMap;

/**
 * The result of a step that sent a REST request: the request as sent and the request's details
 * (URL, method, status code, HTTP version) as properties.
 */
public class RestRequestStepResult extends WsdlTestStepResult
{
	private final StringToStringMap properties = new StringToStringMap();
	private String requestContent;

	public RestRequestStepResult( TestStep testStep )
	{
		super( testStep );
	}

	public String getRequestContent()
	{
		return requestContent;
	}

	public void setRequestContent( String requestContent )
	{
		this.requestContent = requestContent;
	}

	public void addProperty( String name, String value )
	{
		properties.put( name, value );
	}

	public String getProperty( String name )
	{
		return properties.get( name );
	}
}
