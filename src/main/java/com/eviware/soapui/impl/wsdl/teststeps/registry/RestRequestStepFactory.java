package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.config.RestRequestStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.rest.RestMethod;

/**
 * Configs of steps that send a request of a REST method: the step names the method by its
 * service, its resource's full path and its name, and holds a new request of that name (with an
 * empty body) sent to the service's endpoint.
 */
public final class RestRequestStepFactory
{
	public static final String RESTREQUEST_TYPE = "restrequest";

	private RestRequestStepFactory()
	{
	}

	public static TestStepConfig createConfig( RestMethod method, String name )
	{
		RestRequestStepConfig requestStepConfig = RestRequestStepConfig.Factory.newInstance();
		requestStepConfig.setService( method.getInterface().getName() );
		requestStepConfig.setResourcePath( method.getResource().getFullPath() );
		requestStepConfig.setMethodName( method.getName() );
		RestRequestConfig requestConfig = requestStepConfig.addNewRestRequest();
		requestConfig.setName( name );
		requestConfig.setMethod( method.getMethod().name() );
		requestConfig.addNewRequest();

		TestStepConfig config = TestStepConfig.Factory.newInstance();
		config.setType( RESTREQUEST_TYPE );
		config.setName( name );
		config.setConfig( requestStepConfig );
		return config;
	}
}
