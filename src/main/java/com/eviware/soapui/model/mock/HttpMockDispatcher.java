package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.monitor.jettyproxy.RequestRouter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The dispatcher of an HTTP mock service. Besides plain dispatch it can run a caller's own
 * dispatch (for example routing the request to the live service) as if it were its own, and it
 * forwards requests through a request router.
 */
public interface HttpMockDispatcher extends MockDispatcher, GenericMockDispatcher {
	@FunctionalInterface
	interface CustomDispatch {
		MockResult dispatch() throws DispatchException;
	}

	MockResult dispatchCustomRequest( HttpServletRequest request, HttpServletResponse response, CustomDispatch customDispatch )
			throws DispatchException;

	void setRequestRouter( RequestRouter requestRouter );
}
