/*
 * Passes the events of running mock services on to the project's event-handler scripts. Each
 * callback puts its arguments into an insertion-ordered map of named variables and hands it to the
 * project's runEventHandlers, with the event name prefixed by "MockRunListener.". The project
 * comes from the runner's mock context or from the result's operation and service, or the caller
 * passes it in for the routing events. When no project is found, no script runs and the call
 * yields null. Only onMockRequest uses what the scripts return.
 */
package com.eviware.soapui.eventhandlers.impl;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.monitor.WsdlMonitorMessageExchange;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockRunListener;
import com.eviware.soapui.model.mock.MockRunner;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpRequest;

/**
 * Runs the project's event-handler scripts for the events of running mock services:
 * MockRunListener.onMockRunnerStart, .onMockRunnerStop, .onMockRequest, .onMockResult,
 * .beforeRoute and .afterRoute. Each script gets the event's objects as variables.
 */
public class EventHandlersMockRunListener implements MockRunListener {
	/**
	 * Prefixed to each event name, giving handler keys such as MockRunListener.onMockRequest.
	 */
	public static final String PREFIX = "MockRunListener.";

	public void onMockRunnerStart(MockRunner mockRunner) {
		Map<String, Object> variables = new LinkedHashMap<>();
		variables.put("mockRunner", mockRunner);
		run(projectOf(mockRunner), "onMockRunnerStart", variables);
	}

	public void onMockRunnerStop(MockRunner mockRunner) {
		Map<String, Object> variables = new LinkedHashMap<>();
		variables.put("mockRunner", mockRunner);
		run(projectOf(mockRunner), "onMockRunnerStop", variables);
	}

	/**
	 * A MockResult returned by a handler script answers the request instead of the mock service.
	 */
	public MockResult onMockRequest(MockRunner runner, HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> variables = new LinkedHashMap<>();
		variables.put("mockRunner", runner);
		variables.put("request", request);
		variables.put("response", response);
		Object result = run(projectOf(runner), "onMockRequest", variables);
		// Any other return value, including null when no project was found, leaves the request to
		// the mock service.
		return result instanceof MockResult ? (MockResult) result : null;
	}

	public void onMockResult(MockResult result) {
		Map<String, Object> variables = new LinkedHashMap<>();
		variables.put("result", result);
		WsdlProject project = null;
		// Any link of this chain may be null; a missing one leaves project null, so run skips the
		// scripts instead of throwing.
		if (result != null && result.getMockOperation() != null && result.getMockOperation().getMockService() != null) {
			project = result.getMockOperation().getMockService().getProject();
		}
		run(project, "onMockResult", variables);
	}

	/**
	 * The routing events take the project from the caller, and a null project means no scripts
	 * run.
	 */
	public void beforeRoute(WsdlProject project, ServletRequest request, ServletResponse response, HttpRequest httpRequest) {
		Map<String, Object> variables = new LinkedHashMap<>();
		variables.put("request", request);
		variables.put("response", response);
		variables.put("httpRequest", httpRequest);
		run(project, "beforeRoute", variables);
	}

	public void afterRoute(WsdlProject project, ServletRequest request, ServletResponse response, HttpRequest httpRequest,
			WsdlMonitorMessageExchange capturedData) {
		Map<String, Object> variables = new LinkedHashMap<>();
		variables.put("request", request);
		variables.put("response", response);
		variables.put("httpRequest", httpRequest);
		variables.put("capturedData", capturedData);
		run(project, "afterRoute", variables);
	}

	private static WsdlProject projectOf(MockRunner runner) {
		// A null runner, a null context or a context without a service all yield no project.
		MockRunContext context = runner == null ? null : runner.getMockContext();
		if (context == null || context.getMockService() == null) {
			return null;
		}
		GenericMockService service = context.getMockService();
		return service.getProject();
	}

	private static Object run(WsdlProject project, String event, Map<String, Object> variables) {
		// With no project nothing runs and null is returned; otherwise the handlers' result is
		// passed back unchanged.
		return project == null ? null : project.runEventHandlers(PREFIX + event, variables);
	}
}
