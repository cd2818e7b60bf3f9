/*
 * Wraps the servlet request and response a REST mock service receives, with the mock run context,
 * passing all three to the shared mock request base.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.impl.support.AbstractMockRequest;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * An HTTP request received by a REST mock service.
 */
public class RestMockRequest extends AbstractMockRequest {
	public RestMockRequest(HttpServletRequest request, HttpServletResponse response, WsdlMockRunContext context) {
		super(request, response, context);
	}
}
