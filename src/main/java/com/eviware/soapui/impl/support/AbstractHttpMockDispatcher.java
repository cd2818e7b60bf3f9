package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.monitor.jettyproxy.RequestRouter;
import com.eviware.soapui.model.mock.HttpMockDispatcher;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns an HTTP request into a mock result for one mock service: the on-request script may answer
 * first; otherwise the subclass finds the operation, which either routes the request to the live
 * service or picks a response through its dispatch style; then the after-request script runs, the
 * operation's assertions check the request and the result is kept (up to the maximum number of
 * results).
 */
public abstract class AbstractHttpMockDispatcher implements HttpMockDispatcher {
	private static final Logger log = LoggerFactory.getLogger(AbstractHttpMockDispatcher.class);

	protected final AbstractHttpMockService<?, ?> mockService;
	protected final WsdlMockRunContext mockContext;
	private RequestRouter requestRouter;
	private final List<MockResult> results = new ArrayList<>();
	private long maxResults = 100;
	private boolean logEnabled = true;

	protected AbstractHttpMockDispatcher(AbstractHttpMockService<?, ?> mockService, WsdlMockRunContext mockContext) {
		this.mockService = mockService;
		this.mockContext = mockContext;
	}

	public void setRequestRouter(RequestRouter requestRouter) {
		this.requestRouter = requestRouter;
	}

	public RequestRouter getRequestRouter() {
		return requestRouter;
	}

	public MockResult dispatchRequest(HttpServletRequest request, HttpServletResponse response) throws DispatchException {
		MockRequest mockRequest = mockService.createMockRequest(request, response, mockContext);
		MockResult result;
		try {
			Object scriptResult = mockService.runOnRequestScript(mockContext, mockRequest);
			result = scriptResult instanceof MockResult ? (MockResult) scriptResult : dispatchMockRequest(mockRequest);
		} catch (DispatchException e) {
			throw e;
		} catch (Exception e) {
			throw new DispatchException(e);
		}
		return afterRequest(result);
	}

	/**
	 * Lets the caller produce the result (e.g. by routing the whole request); the after-request
	 * handling is the same as for dispatched requests.
	 */
	public MockResult dispatchCustomRequest(HttpServletRequest request, HttpServletResponse response, CustomDispatch customDispatch)
			throws DispatchException {
		return afterRequest(customDispatch.dispatch());
	}

	private MockResult afterRequest(MockResult result) throws DispatchException {
		if (result == null) {
			return null;
		}
		try {
			mockService.runAfterRequestScript(mockContext, result);
		} catch (Exception e) {
			throw new DispatchException(e);
		}
		mockService.applyAssertions(result);
		mockService.setLastMockResult(result);
		addResult(result);
		mockService.fireOnMockResult(result);
		return result;
	}

	/**
	 * Answers the request with the given operation: routed to the live service when the
	 * operation's routing says so, else with the response its dispatch style picks.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected MockResult dispatchToOperation(MockOperation operation, MockRequest mockRequest, BaseMockResult result)
			throws DispatchException {
		result.setMockOperation(operation);
		if (requestRouter != null && ((AbstractMockOperation) operation).shouldRouteRequest(mockRequest)) {
			requestRouter.routeMockRequest(mockRequest, result);
			operation.setMockResultRoutedOperation(result);
			return result;
		}
		MockResponse response = (MockResponse) ((AbstractMockOperation) operation).selectMockResponse(mockRequest, result);
		if (response == null) {
			throw new DispatchException("Failed to find MockResponse for operation [" + operation.getName() + "]");
		}
		response.execute(mockRequest, result);
		((AbstractMockOperation) operation).setLastMockResult(result);
		return result;
	}

	/**
	 * Finds the operation for the request and produces its result.
	 */
	protected abstract MockResult dispatchMockRequest(MockRequest mockRequest) throws DispatchException;

	private synchronized void addResult(MockResult result) {
		if (!logEnabled || maxResults <= 0) {
			return;
		}
		results.add(result);
		while (results.size() > maxResults) {
			results.remove(0);
		}
	}

	public synchronized int getMockResultCount() {
		return results.size();
	}

	public synchronized MockResult getMockResultAt(int index) {
		return results.get(index);
	}

	public synchronized void clearResults() {
		results.clear();
	}

	public synchronized void setMaxResults(long maxResults) {
		this.maxResults = maxResults;
		while (results.size() > Math.max(0, maxResults)) {
			results.remove(0);
		}
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	public void release() {
		clearResults();
		log.debug("Released dispatcher of mock service [{}]", mockService.getName());
	}
}
