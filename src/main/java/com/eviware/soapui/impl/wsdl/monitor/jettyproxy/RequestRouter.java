package com.eviware.soapui.impl.wsdl.monitor.jettyproxy;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;

/**
 * Sends a request a mock service received on to the live service and fills the mock result with
 * what the live service answered.
 */
public interface RequestRouter {
	void routeMockRequest(MockRequest mockRequest, MockResult mockResult) throws DispatchException;

	void setRouteEndpoint(String routeEndpoint);

	void setVirtPath(String virtPath);
}
