package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockServiceConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.mock.HttpMockDispatcher;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashSet;
import java.util.Set;

/**
 * A REST mock service: requests are answered by the action whose method and resource path fit the
 * request path below the service's path.
 */
public class RestMockService extends AbstractHttpMockService<RestMockAction, RESTMockServiceConfig> {
	public static final String ICON_NAME = "/rest_virt.png";
	public static final String MOCK_SERVICE_TYPE = "REST";
	public static final String AUTO_OPTIONS = "autoOptions";

	public RestMockService(WsdlProject project, RESTMockServiceConfig config) {
		super(config, project, ICON_NAME);
		for (RESTMockActionConfig actionConfig : config.getRestMockActionList()) {
			addMockOperation(new RestMockAction(this, actionConfig));
		}
	}

	/**
	 * Whether an OPTIONS request no action answers gets 200 with the methods of the actions on
	 * its path (Allow header), as CORS preflight requests expect.
	 */
	public boolean isAutoOptionsEnabled() {
		return getSettings().getBoolean(AUTO_OPTIONS, false);
	}

	public void setAutoOptionsEnabled(boolean autoOptionsEnabled) {
		getSettings().setBoolean(AUTO_OPTIONS, autoOptionsEnabled);
	}

	/**
	 * The methods of the actions whose resource path fits the request path.
	 */
	public Set<RestRequestInterface.HttpMethod> getMethodsForPath(String requestPath) {
		String relativePath = getRelativePath(requestPath);
		Set<RestRequestInterface.HttpMethod> methods = new java.util.LinkedHashSet<>();
		for (RestMockAction action : mockOperations) {
			if (action.matchPath(relativePath) > 0) {
				methods.add(action.getMethod());
			}
		}
		return methods;
	}

	public String getMockServiceType() {
		return MOCK_SERVICE_TYPE;
	}

	public HttpMockDispatcher createDispatcher(WsdlMockRunContext mockContext) {
		return new RestMockDispatcher(this, mockContext);
	}

	public MockRequest createMockRequest(HttpServletRequest request, HttpServletResponse response, WsdlMockRunContext context) {
		return new RestMockRequest(request, response, context);
	}

	public MockResult createMockResult(MockRequest mockRequest) {
		return new RestMockResult((RestMockRequest) mockRequest);
	}

	/**
	 * The action for a request: same method, and the resource path that fits best (a literal path
	 * beats one with {name} segments). Null when none fits.
	 */
	public RestMockAction findMatchingAction(String requestPath, RestRequestInterface.HttpMethod method) {
		String relativePath = getRelativePath(requestPath);
		RestMockAction best = null;
		int bestScore = 0;
		for (RestMockAction action : mockOperations) {
			if (action.getMethod() != method) {
				continue;
			}
			int score = action.matchPath(relativePath);
			if (score > bestScore) {
				best = action;
				bestScore = score;
			}
		}
		return best;
	}

	public boolean hasMatchingOperation(HttpServletRequest request, WsdlMockRunContext context) {
		String path = request.getPathInfo() != null ? request.getPathInfo() : request.getRequestURI();
		RestRequestInterface.HttpMethod method;
		try {
			method = RestRequestInterface.HttpMethod.valueOf(request.getMethod().toUpperCase());
		} catch (IllegalArgumentException e) {
			return false;
		}
		return findMatchingAction(path, method) != null;
	}

	/**
	 * Adds an action without responses for the method and path.
	 */
	public RestMockAction addEmptyMockAction(RestRequestInterface.HttpMethod method, String path) {
		RESTMockActionConfig actionConfig = getConfig().addNewRestMockAction();
		actionConfig.setName(path);
		actionConfig.setMethod(method.name());
		actionConfig.setResourcePath(path);
		RestMockAction action = new RestMockAction(this, actionConfig);
		addMockOperation(action);
		fireMockOperationAdded(action);
		return action;
	}

	/**
	 * Record mode: the routed request's action (added when missing) gets the routed response,
	 * unless it already holds the maximum number of routed responses.
	 */
	public MockOperation addMockOperationFromResult(MockResult mockResult) {
		RestMockRequest request = (RestMockRequest) mockResult.getMockRequest();
		String relativePath = getRelativePath(request.getPath());
		RestMockAction action = findMatchingAction(request.getPath(), request.getMethod());
		if (action == null) {
			action = addEmptyMockAction(request.getMethod(), relativePath);
			action.setSaveRoutedResponse(true);
		}
		if (action.getMockResponseCount() >= getMaxNumberOfRoutedResponse()) {
			return null;
		}
		return action;
	}

	@Override
	public void removeMockOperation(RestMockAction mockOperation) {
		int ix = mockOperations.indexOf(mockOperation);
		super.removeMockOperation(mockOperation);
		if (ix != -1) {
			getConfig().removeRestMockAction(ix);
		}
	}

	/**
	 * The REST API this service mocks, when it was made from one of the project's APIs.
	 */
	public Set<Interface> getUsedInterfaces() {
		Set<Interface> interfaces = new HashSet<>();
		String ref = getConfig().getInterfaceRef();
		if (ref != null && getProject() != null) {
			Interface iface = getProject().getInterfaceByName(ref);
			if (iface != null) {
				interfaces.add(iface);
			}
		}
		return interfaces;
	}
}
