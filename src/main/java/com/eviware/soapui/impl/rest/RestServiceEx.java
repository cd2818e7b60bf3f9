package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;

/**
 * A REST service imported from an API definition (Swagger 2 or OpenAPI 3), which stays its
 * definition URL.
 */
public class RestServiceEx extends RestService {
	public RestServiceEx(WsdlProject project, InterfaceConfig config) {
		super(project, config);
	}
}
