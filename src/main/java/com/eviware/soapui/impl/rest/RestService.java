package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;

/**
 * A REST service as the project file keeps it (interface type "rest").
 */
public class RestService extends AbstractRestService {
	public RestService(WsdlProject project, InterfaceConfig config) {
		super(project, config);
	}
}
