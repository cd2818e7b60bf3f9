package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.impl.support.AbstractHttpRequest;

/**
 * A test step that sends an HTTP request: the request it sends and the test request its
 * assertions belong to (null when the step keeps its assertions itself).
 */
public interface HttpTestRequestStepInterface
{
	AbstractHttpRequest<?> getHttpRequest();

	HttpTestRequestInterface<?> getTestRequest();
}
