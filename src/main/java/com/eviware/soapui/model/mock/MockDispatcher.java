package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Answers an HTTP request with the result of a mock service.
 */
public interface MockDispatcher {
	MockResult dispatchRequest( HttpServletRequest request, HttpServletResponse response ) throws DispatchException;
}
