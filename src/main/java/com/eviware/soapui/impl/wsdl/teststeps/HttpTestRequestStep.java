/*
 * Sends one request per run and judges the response with assertions built from the step's config.
 * The constructor retypes the config as HttpRequestConfig and picks a SOAP or plain HTTP request
 * by the step type. It also wraps each stored assertion element once, so config changes made after
 * construction are not seen by that list. run submits the request, keeps the response for
 * getLastResponse and turns OK into FAILED for each assertion error.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

import com.eviware.soapui.config.HttpRequestConfig;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.support.AbstractHttpRequest.HttpResult;
import com.eviware.soapui.impl.support.http.HttpRequestTestStep;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.HttpResponseAssertion;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;

/**
 * A step that sends a request and checks the response with its assertions. Type
 * <code>httprequest</code> sends a plain HTTP (REST) request, type <code>soaprequest</code> a SOAP
 * envelope; the step's config is an {@link HttpRequestConfig}.
 */
public class HttpTestRequestStep extends WsdlTestStep implements HttpRequestTestStep
{
	public static final String TYPE = "httprequest";
	public static final String SOAP_TYPE = "soaprequest";

	private final AbstractHttpRequest<HttpRequestConfig> request;
	/**
	 * Filled only in the constructor, in the order the config lists the assertions.
	 */
	private final List<HttpResponseAssertion> assertions = new ArrayList<>();
	private HttpResult lastResponse;

	public HttpTestRequestStep( WsdlTestCase testCase, TestStepConfig config )
	{
		super( testCase, config, "/http_request.png" );
		XmlObject stepConfig = config.getConfig() == null ? config.addNewConfig() : config.getConfig();
		HttpRequestConfig requestConfig = ( HttpRequestConfig )stepConfig.changeType( HttpRequestConfig.type );
		// Only the exact type soaprequest gives a WsdlRequest; any other type, null included,
		// gives an HttpTestRequest.
		request = SOAP_TYPE.equals( config.getType() ) ? new WsdlRequest( this, requestConfig ) : new HttpTestRequest(
				this, requestConfig );
		for( TestAssertionConfig assertionConfig : requestConfig.getAssertionList() )
			assertions.add( new HttpResponseAssertion( assertionConfig ) );
	}

	public AbstractHttpRequest<HttpRequestConfig> getHttpRequest()
	{
		return request;
	}

	public HttpResult getLastResponse()
	{
		return lastResponse;
	}

	@Override
	public WsdlTestStepResult run( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		WsdlTestStepResult result = new WsdlTestStepResult( this );
		try
		{
			// If submit throws, lastResponse keeps the previous run's response.
			lastResponse = request.submit();
			// Set before the checks, so a response with no assertion errors passes; each error
			// adds a message, e.g. two failing checks give two messages and FAILED.
			result.setStatus( TestStepStatus.OK );
			for( HttpResponseAssertion assertion : assertions )
			{
				for( String error : assertion.assertResponse( lastResponse ) )
				{
					result.addMessage( error );
					result.setStatus( TestStepStatus.FAILED );
				}
			}
		}
		catch( InterruptedException e )
		{
			// Keeps the interrupt visible to the caller while the exception is recorded on the
			// result.
			Thread.currentThread().interrupt();
			result.setError( e );
		}
		catch( Exception e )
		{
			result.setError( e );
		}
		return result;
	}
}
