package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.HttpRequestConfig;
import com.eviware.soapui.impl.support.AbstractHttpRequest;

/**
 * The plain HTTP (REST) request of a request step.
 */
public class HttpTestRequest extends AbstractHttpRequest<HttpRequestConfig>
{
	public HttpTestRequest( HttpTestRequestStep testStep, HttpRequestConfig config )
	{
		super( config, testStep, "/http_request.png" );
	}
}
