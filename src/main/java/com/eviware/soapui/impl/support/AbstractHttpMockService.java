package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.mock.HttpMockDispatcher;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunListener;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.ready.virt.ReadyApiVirtRunner;
import com.eviware.soapui.ready.virt.VirtRunnerRegistry;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A mock service answering HTTP (SOAP or REST) on a port and path. Besides the operations it keeps
 * the virt settings: HTTPS, CORS and the route/record settings that send requests to a live
 * endpoint.
 */
public abstract class AbstractHttpMockService<MockOp extends MockOperation, Config extends GenericMockServiceConfig>
		extends AbstractMockService<MockOp, Config, HttpMockDispatcher> implements MockService<MockOp, HttpMockDispatcher> {
	public static final String HTTP_SECURE = "httpSecure";
	public static final String ROUTE_ENDPOINT = "routeEndpoint";
	public static final String ROUTE_MODE_ENABLED = "routeModeEnabled";
	public static final String ROUTE_UNMATCHED_OPERATION = "routeUnmatchedOperation";
	public static final String ROUTE_TO_LIVE_OPERATION = "routeToLiveOperation";
	public static final String ADD_UNMATCHED_OPERATION = "addUnmatchedOperation";
	public static final String MAX_NUMBER_OF_ROUTED_RESPONSES = "maxNumberOfRoutedResponses";
	public static final String RECORDED_FOR_CONDITIONAL_MATCH = "recordedForConditionalMatch";
	public static final int DEFAULT_MAX_NUMBER_OF_ROUTED_RESPONSES = 10;

	private final List<MockRunListener> mockRunListeners = new CopyOnWriteArrayList<>();

	protected AbstractHttpMockService(Config config, ModelItem parent, String iconPath) {
		super(config, parent, iconPath);
	}

	/**
	 * The dispatcher that turns HTTP requests into mock results for this service.
	 */
	public abstract HttpMockDispatcher createDispatcher(WsdlMockRunContext mockContext);

	public abstract MockRequest createMockRequest(HttpServletRequest request, HttpServletResponse response,
			WsdlMockRunContext context);

	public abstract MockResult createMockResult(MockRequest mockRequest);

	/**
	 * Whether an operation of this service would answer the request (used to decide routing of
	 * unmatched requests).
	 */
	public abstract boolean hasMatchingOperation(HttpServletRequest request, WsdlMockRunContext context);

	/**
	 * Record mode: adds (or extends) the operation for a routed request with the response it got.
	 * Returns null when nothing was added, e.g. when the operation already holds the maximum number
	 * of routed responses.
	 */
	public abstract MockOperation addMockOperationFromResult(MockResult mockResult);

	/**
	 * The interfaces (APIs) whose operations this service mocks.
	 */
	public abstract Set<Interface> getUsedInterfaces();

	/**
	 * The assertions of all operations of this service.
	 */
	public List<TestAssertion> getAssertionList() {
		List<TestAssertion> assertions = new ArrayList<>();
		for (MockOp operation : mockOperations) {
			assertions.addAll(operation.getAssertionList());
		}
		return assertions;
	}

	/**
	 * Tells the service's run listeners of a finished request.
	 */
	public void fireOnMockResult(Object result) {
		if (result instanceof MockResult) {
			for (MockRunListener listener : mockRunListeners) {
				listener.onMockResult((MockResult) result);
			}
		}
	}

	public MockRunListener[] getMockRunListeners() {
		return mockRunListeners.toArray(new MockRunListener[0]);
	}

	public void addMockRunListener(MockRunListener listener) {
		mockRunListeners.add(listener);
	}

	public void removeMockRunListener(MockRunListener listener) {
		mockRunListeners.remove(listener);
	}

	/**
	 * Asks the virt runner registered for the project to run this service.
	 */
	public MockRunner start(WsdlTestRunContext context) throws Exception {
		WsdlProject project = getProject();
		ReadyApiVirtRunner runner = project == null ? null : VirtRunnerRegistry.getRunnerFor(project);
		if (runner == null) {
			throw new Exception("No virtual service runner is registered for project [" + (project == null ? null : project.getName()) + "]");
		}
		runner.run(getName());
		return getMockRunner();
	}

	public boolean isHttpSecure() {
		return getSettings().getBoolean(HTTP_SECURE, false);
	}

	public void setHttpSecure(boolean httpSecure) {
		boolean old = isHttpSecure();
		getSettings().setBoolean(HTTP_SECURE, httpSecure);
		notifyPropertyChanged(HTTP_SECURE, old, httpSecure);
	}

	public String getRouteEndpoint() {
		return getSettings().getString(ROUTE_ENDPOINT, null);
	}

	public void setRouteEndpoint(String routeEndpoint) {
		String old = getRouteEndpoint();
		getSettings().setString(ROUTE_ENDPOINT, routeEndpoint);
		notifyPropertyChanged(ROUTE_ENDPOINT, old, routeEndpoint);
	}

	public boolean isRouteModeEnabled() {
		return getSettings().getBoolean(ROUTE_MODE_ENABLED, false);
	}

	public void setRouteModeEnabled(boolean routeModeEnabled) {
		boolean old = isRouteModeEnabled();
		getSettings().setBoolean(ROUTE_MODE_ENABLED, routeModeEnabled);
		notifyPropertyChanged(ROUTE_MODE_ENABLED, old, routeModeEnabled);
	}

	/**
	 * In route mode, whether requests no operation answers go to the live endpoint; on unless
	 * switched off.
	 */
	public boolean isRouteUnmatchedOperation() {
		return getSettings().getBoolean(ROUTE_UNMATCHED_OPERATION, true);
	}

	public void setRouteUnmatchedOperation(boolean routeUnmatchedOperation) {
		getSettings().setBoolean(ROUTE_UNMATCHED_OPERATION, routeUnmatchedOperation);
	}

	public boolean isRouteToLiveOperation() {
		return getSettings().getBoolean(ROUTE_TO_LIVE_OPERATION, false);
	}

	public void setRouteToLiveOperation(boolean routeToLiveOperation) {
		getSettings().setBoolean(ROUTE_TO_LIVE_OPERATION, routeToLiveOperation);
	}

	public boolean isAddUnmatchedOperation() {
		return getSettings().getBoolean(ADD_UNMATCHED_OPERATION, false);
	}

	public void setAddUnmatchedOperation(boolean addUnmatchedOperation) {
		getSettings().setBoolean(ADD_UNMATCHED_OPERATION, addUnmatchedOperation);
	}

	public int getMaxNumberOfRoutedResponse() {
		return (int) getSettings().getLong(MAX_NUMBER_OF_ROUTED_RESPONSES, DEFAULT_MAX_NUMBER_OF_ROUTED_RESPONSES);
	}

	public void setMaxNumberOfRoutedResponse(int maxNumberOfRoutedResponses) {
		getSettings().setLong(MAX_NUMBER_OF_ROUTED_RESPONSES, maxNumberOfRoutedResponses);
	}

	public boolean isRecordedForConditionalMatch() {
		return getSettings().getBoolean(RECORDED_FOR_CONDITIONAL_MATCH, false);
	}

	public void setRecordedForConditionalMatch(boolean recordedForConditionalMatch) {
		getSettings().setBoolean(RECORDED_FOR_CONDITIONAL_MATCH, recordedForConditionalMatch);
	}

	/**
	 * The path of a request relative to this service's path; "/" when the request is for the
	 * service path itself.
	 */
	public String getRelativePath(String requestPath) {
		String servicePath = getPath();
		String path = requestPath == null ? "" : requestPath;
		if (servicePath != null && !servicePath.equals("/") && path.startsWith(servicePath)) {
			path = path.substring(servicePath.length());
		}
		return path.isEmpty() ? "/" : (path.startsWith("/") ? path : "/" + path);
	}
}
