package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.environment.Endpoint;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.Service;

public final class EndpointSupportPro
{
	private EndpointSupportPro()
	{
	}

	/**
	 * The endpoint of the request's service in the named environment of its project, or null when
	 * the project has no such environment or the environment no such service or endpoint.
	 */
	public static Endpoint getRequestEndpoint( AbstractHttpRequest<?> request, String environmentName )
	{
		WsdlProject project = request.getProject();
		if( !( project instanceof WsdlProjectPro ) )
			return null;
		Environment environment = ( ( WsdlProjectPro )project ).getEnvironmentByName( environmentName );
		Service service = environment == null ? null : environment.getService( request.getServiceName() );
		return service == null || service.getEndpoint().getConfig() == null ? null : service.getEndpoint();
	}
}
