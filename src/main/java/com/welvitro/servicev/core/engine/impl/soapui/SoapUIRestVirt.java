/*
 * Specializes the HTTP virtual service for REST mock services by building the two error responses.
 * Each method wraps the servlet pair in a new RestMockRequest with a fresh run context. It then
 * sets a status and body on both the servlet response and a RestMockResult, finishes the result
 * under the transaction-log flag, and returns it wrapped as a SoapUIHttpVirtResponse.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.impl.rest.mock.RestMockRequest;
import com.eviware.soapui.impl.rest.mock.RestMockResult;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.BaseMockResult;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;

import jakarta.servlet.http.HttpServletResponse;

public class SoapUIRestVirt  extends SoapUIHttpVirt<RestMockService>{

	SoapUIRestVirt(RestMockService restMock,ListenerRegistry listenerRegistry) {
		super(restMock,listenerRegistry);
	}

	/**
	 * Uses the configured virt error via createErrorResponse, so status and body come from the
	 * current constraints.
	 */
	@Override
	protected HttpVirtResponse errorDispatch(VirtContext virtContext, HttpVirtRequest httpVirtRequest)
        throws Exception {
		RestMockRequest restMockRequest = new RestMockRequest(httpVirtRequest.getHttpServletRequest(),
				httpVirtRequest.getHttpServletResponse(),
				new WsdlMockRunContext(getGenericMockService(), null));
		RestMockResult mockResult = new RestMockResult(restMockRequest);
		createErrorResponse((BaseMockResult) mockResult);
		return new SoapUIHttpVirtResponse(httpVirtRequest, (MockResult) mockResult);
	}
	
	/**
	 * Always answers 500 with errorMessage as the body; regularDispatch passes "Internal server
	 * error". The same text and code are stored on the result so the transaction log matches what
	 * the client received.
	 */
	@Override
	HttpVirtResponse createDispatchExceptionErrorResponse(HttpVirtRequest httpVirtRequest,String errorMessage) throws Exception {
		RestMockRequest restMockRequest = new RestMockRequest(httpVirtRequest.getHttpServletRequest(),
                httpVirtRequest.getHttpServletResponse(),
                new WsdlMockRunContext(getGenericMockService(), null));
        RestMockResult mockResult = new RestMockResult(restMockRequest);
		HttpServletResponse response = httpVirtRequest.getHttpServletResponse();
		response.setStatus(500);
		response.getWriter().print(errorMessage);
		mockResult.setResponseContent(errorMessage);
		mockResult.setStatusCode(500);
		mockResult.finish(isTransactionLogEnabled());
		return new SoapUIHttpVirtResponse(httpVirtRequest, (MockResult) mockResult);
	}
}
