/*
 * Turns each request of a REST mock service into a result: the service's findMatchingAction picks
 * the action by method and path, and the action, request and result go on to dispatchToOperation.
 * With no action, an OPTIONS request on a path some action fits gets 200 and an Allow header when
 * auto OPTIONS is on. Any other request with no action gets a plain-text 404 naming method, path
 * and service.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.support.AbstractHttpMockDispatcher;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Dispatches requests of a REST mock service to its actions; a request no action fits is
 * answered with 404 (an OPTIONS request with the allowed methods, when the service answers OPTIONS
 * automatically).
 */
public class RestMockDispatcher extends AbstractHttpMockDispatcher {
	private final RestMockService restMockService;

	public RestMockDispatcher(RestMockService mockService, WsdlMockRunContext mockContext) {
		super(mockService, mockContext);
		this.restMockService = mockService;
	}

	protected MockResult dispatchMockRequest(MockRequest mockRequest) throws DispatchException {
		RestMockRequest request = (RestMockRequest) mockRequest;
		RestMockResult result = new RestMockResult(request);
		RestMockAction action = restMockService.findMatchingAction(request.getPath(), request.getMethod());
		if (action == null && request.getMethod() == RestRequestInterface.HttpMethod.OPTIONS && restMockService.isAutoOptionsEnabled()) {
			// The set is built fresh per call in action order, so adding OPTIONS changes no
			// service state; with GET and POST actions on "/users/{id}" the header reads "GET,
			// POST, OPTIONS".
			Set<RestRequestInterface.HttpMethod> methods = restMockService.getMethodsForPath(request.getPath());
			// An empty set means no action fits the path at all, and the request falls through to
			// the 404.
			if (!methods.isEmpty()) {
				methods.add(RestRequestInterface.HttpMethod.OPTIONS);
				result.setStatusCode(HttpServletResponse.SC_OK);
				result.addHeader("Allow", methods.stream().map(Enum::name).collect(Collectors.joining(", ")));
				result.setResponseContent("");
				try {
					// The empty body is written out raw; an IOException becomes a
					// DispatchException.
					result.writeRawResponseData(new byte[0]);
				} catch (IOException e) {
					throw new DispatchException(e);
				}
				return result;
			}
		}
		if (action == null) {
			String message = "No mock action for " + request.getMethod() + " " + request.getPath() + " in virtual service ["
					+ restMockService.getName() + "]";
			result.setStatusCode(HttpServletResponse.SC_NOT_FOUND);
			result.setContentType("text/plain;charset=UTF-8");
			result.setResponseContent(message);
			try {
				// The body is written as UTF-8 bytes, matching the charset in the content type set
				// above.
				result.writeRawResponseData(message.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new DispatchException(e);
			}
			return result;
		}
		return dispatchToOperation(action, request, result);
	}
}
