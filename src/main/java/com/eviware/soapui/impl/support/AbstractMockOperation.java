/*
 * Keeps a mock operation's responses, its assertions and its dispatch and routing settings, and
 * for each incoming request decides either which response answers it or whether it goes on to the
 * live service. Settings are read from and written to the XML config object, except the request
 * route script, which lives in the item settings. The setters for dispatch style, default response
 * and the two routing flags fire property-change events with the old and new values. A dispatcher
 * is built lazily under the object's monitor, and selectMockResponse asks it first, then falls
 * back to the default response by name. lastMockResult, set per request or by routing, feeds the
 * assertion status and the content that assertions check.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.BaseMockOperationConfig;
import com.eviware.soapui.config.MockOperationDispatchStyleConfig;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterDispatcherContext;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterRuleEngine;
import com.eviware.soapui.impl.wsdl.mock.dispatch.RestParameterDispatcher;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionsListener;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.scripting.SoapUIScriptEngineRegistry;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A mock operation (SOAP operation or REST action): its responses, the dispatch style that picks
 * one of them for a request, the default response, and its routing settings.
 */
public abstract class AbstractMockOperation<Config extends BaseMockOperationConfig, MockResponseType extends ModelItem>
		extends AbstractWsdlModelItem<Config> {
	private static final Logger log = LoggerFactory.getLogger(AbstractMockOperation.class);

	public static final String DISPATCH_STYLE_PROPERTY = "dispatchStyle";
	public static final String DEFAULT_RESPONSE_PROPERTY = "defaultResponse";
	public static final String ROUTE_ENABLED = "routeEnabled";
	public static final String CONDITIONAL_ROUTING_ENABLED = "conditionalRoutingEnabled";
	public static final String SAVE_ROUTED_RESPONSE = "saveRoutedResponse";
	public static final String REQUEST_ROUTE_SCRIPT = "requestRouteScript";

	/**
	 * Kept in the same order as the response elements in the config, because removeMockResponse
	 * removes both by one shared index; subclasses add through addMockResponse.
	 */
	protected final List<MockResponseType> responses = new ArrayList<>();
	private final List<TestAssertion> assertions = new ArrayList<>();
	/**
	 * A copy-on-write list lets a listener add or remove listeners while a notification loop is
	 * iterating, without a ConcurrentModificationException.
	 */
	private final List<AssertionsListener> assertionsListeners = new CopyOnWriteArrayList<>();
	/**
	 * Built on first use by getDispatcher and replaced by setDispatchStyle or setDispatcher; those
	 * methods read and write it while holding this object's monitor.
	 */
	private MockOperationDispatcher dispatcher;
	/**
	 * The result of the latest request or routed request; getAssertionStatus, getAssertableContent
	 * and getAssertableMetadata all read from it.
	 */
	private MockResult lastMockResult;
	private MockResult routedMockResult;

	protected AbstractMockOperation(Config config, ModelItem mockService, String iconPath) {
		super(config, mockService, iconPath);
	}

	public GenericMockService getMockService() {
		return (GenericMockService) getParent();
	}

	public int getMockResponseCount() {
		return responses.size();
	}

	public MockResponseType getMockResponseAt(int index) {
		return responses.get(index);
	}

	public MockResponseType getMockResponseByName(String name) {
		for (MockResponseType response : responses) {
			if (response.getName().equals(name)) {
				return response;
			}
		}
		return null;
	}

	/**
	 * Returns a copy, so callers can iterate it while responses are added or removed.
	 */
	public List<MockResponseType> getMockResponses() {
		return new ArrayList<>(responses);
	}

	public List<? extends ModelItem> getChildren() {
		return getMockResponses();
	}

	protected void addMockResponse(MockResponseType response) {
		responses.add(response);
	}

	/**
	 * Removes the response and its config element (by position; responses and their configs are
	 * kept in the same order).
	 */
	public void removeMockResponse(MockResponseType response) {
		int ix = responses.indexOf(response);
		// A response that is not in this operation is ignored.
		if (ix == -1) {
			return;
		}
		// the name is read from the config element, which is gone once removed
		String name = response.getName();
		responses.remove(ix);
		removeResponseConfig(ix);
		// Clears the default when it named the removed response, so selectMockResponse does not
		// fall back to a name with no response behind it.
		if (name.equals(getDefaultResponse())) {
			setDefaultResponse(null);
		}
		if (response instanceof Releasable) {
			((Releasable) response).release();
		}
	}

	protected abstract void removeResponseConfig(int index);

	public abstract MockResponseType addNewMockResponse(String name);

	/**
	 * Adds a response holding what a routed or recorded request received.
	 */
	public abstract void addResponseFromResult(MockResult mockResult);

	public String getDispatchStyle() {
		// When no dispatch style is stored, the operation reports SEQUENCE.
		return getConfig().isSetDispatchStyle() ? getConfig().getDispatchStyle().toString() : MockOperationDispatchRegistry.SEQUENCE;
	}

	public MockOperationDispatcher setDispatchStyle(String dispatchStyle) {
		String old = getDispatchStyle();
		// For a name the config enum does not know, forString gives null and the stored style is
		// removed, so getDispatchStyle reads SEQUENCE afterwards; the dispatcher below is still
		// built from the string as given.
		MockOperationDispatchStyleConfig.Enum style = MockOperationDispatchStyleConfig.Enum.forString(dispatchStyle);
		if (style == null) {
			getConfig().unsetDispatchStyle();
		} else {
			getConfig().setDispatchStyle(style);
		}
		MockOperationDispatcher current;
		// The old dispatcher is released before it is replaced. The monitor keeps getDispatcher on
		// another thread from handing out a released dispatcher or building a second one in the
		// meantime.
		synchronized (this) {
			if (dispatcher != null) {
				dispatcher.release();
			}
			dispatcher = MockOperationDispatchRegistry.buildDispatcher(dispatchStyle, (com.eviware.soapui.model.mock.MockOperation) this);
			current = dispatcher;
		}
		// The event carries the string the caller passed, not the name read back from the config.
		notifyPropertyChanged(DISPATCH_STYLE_PROPERTY, old, dispatchStyle);
		return current;
	}

	/**
	 * Uses a dispatcher built elsewhere (e.g. with its rules already added) for this operation.
	 */
	public synchronized void setDispatcher(MockOperationDispatcher dispatcher) {
		// Setting the current instance again does not release it, because it stays in use.
		if (this.dispatcher != null && this.dispatcher != dispatcher) {
			this.dispatcher.release();
		}
		this.dispatcher = dispatcher;
	}

	public synchronized MockOperationDispatcher getDispatcher() {
		// The first call after loading builds the dispatcher from the stored style; later calls
		// reuse it.
		if (dispatcher == null) {
			dispatcher = MockOperationDispatchRegistry.buildDispatcher(getDispatchStyle(), (com.eviware.soapui.model.mock.MockOperation) this);
		}
		return dispatcher;
	}

	public ParameterRuleEngine getParameterRuleEngine(ParameterDispatcherContext parameterDispatcherContext) {
		MockOperationDispatcher current = getDispatcher();
		// Null when the current dispatcher does not decide by parameter rules.
		return current instanceof ParameterRuleEngineHolder ? ((ParameterRuleEngineHolder) current).getParameterRuleEngine() : null;
	}

	/**
	 * The response for a request: the one the dispatch style picks, else the default response.
	 */
	public MockResponseType selectMockResponse(GenericMockRequest request, MockResult result) throws DispatchException {
		@SuppressWarnings("unchecked")
		MockResponseType response = (MockResponseType) getDispatcher().selectMockResponse(request, result);
		// The default response is used only when the dispatcher picks nothing. If no response
		// carries the default name, the lookup also gives null, and the caller gets no response.
		if (response == null && getDefaultResponse() != null) {
			response = getMockResponseByName(getDefaultResponse());
		}
		return response;
	}

	public String getScript() {
		// The script and XPath dispatch styles share this one dispatch-path element, so
		// getDispatchXPath and setDispatchXPath read and write the same value.
		return getConfig().isSetDispatchPath() ? getConfig().getDispatchPath() : null;
	}

	public void setScript(String script) {
		getConfig().setDispatchPath(script);
	}

	public String getDispatchXPath() {
		return getScript();
	}

	public void setDispatchXPath(String xpath) {
		setScript(xpath);
	}

	public String getDefaultResponse() {
		return getConfig().isSetDefaultResponse() ? getConfig().getDefaultResponse() : null;
	}

	public void setDefaultResponse(String defaultResponse) {
		String old = getDefaultResponse();
		// Null removes the element instead of storing an empty one, so getDefaultResponse returns
		// null afterwards rather than an empty string.
		if (defaultResponse == null) {
			if (getConfig().isSetDefaultResponse()) {
				getConfig().unsetDefaultResponse();
			}
		} else {
			getConfig().setDefaultResponse(defaultResponse);
		}
		notifyPropertyChanged(DEFAULT_RESPONSE_PROPERTY, old, defaultResponse);
	}

	public boolean isRouteEnabled() {
		// A flag that was never stored counts as false; the other routing flags read the same way.
		return getConfig().isSetRouteEnabled() && getConfig().getRouteEnabled();
	}

	public void setRouteEnabled(boolean routeEnabled) {
		boolean old = isRouteEnabled();
		getConfig().setRouteEnabled(routeEnabled);
		notifyPropertyChanged(ROUTE_ENABLED, old, routeEnabled);
	}

	public boolean isConditionalRoutingEnabled() {
		return getConfig().isSetConditionalRoutingEnabled() && getConfig().getConditionalRoutingEnabled();
	}

	public void setConditionalRoutingEnabled(boolean conditionalRoutingEnabled) {
		boolean old = isConditionalRoutingEnabled();
		getConfig().setConditionalRoutingEnabled(conditionalRoutingEnabled);
		notifyPropertyChanged(CONDITIONAL_ROUTING_ENABLED, old, conditionalRoutingEnabled);
	}

	public boolean isSaveRoutedResponse() {
		return getConfig().isSetSaveRoutedResponse() && getConfig().getSaveRoutedResponse();
	}

	public void setSaveRoutedResponse(boolean saveRoutedResponse) {
		getConfig().setSaveRoutedResponse(saveRoutedResponse);
	}

	public String getRouteScript() {
		return getConfig().isSetRouteScript() ? getConfig().getRouteScript().getStringValue() : null;
	}

	/**
	 * The route-script element is created on the first write.
	 */
	public void setRouteScript(String routeScript) {
		(getConfig().isSetRouteScript() ? getConfig().getRouteScript() : getConfig().addNewRouteScript()).setStringValue(routeScript);
	}

	public String getRequestRouteScript() {
		// Kept in the item settings, not in the config, and empty when never set.
		return getSettings().getString(REQUEST_ROUTE_SCRIPT, "");
	}

	public void setRequestRouteScript(String script) {
		getSettings().setString(REQUEST_ROUTE_SCRIPT, script);
	}

	/**
	 * Whether a request of this operation goes to the live service: routing must be on and, when
	 * routing is conditional, the route script must return true for the request.
	 */
	public boolean shouldRoute(GenericMockRequest mockRequest) {
		return shouldRouteRequest(mockRequest);
	}

	public boolean shouldRouteRequest(GenericMockRequest mockRequest) {
		// The checks run in order: routing off never routes, unconditional routing always routes,
		// conditional routing with a blank script never routes, and only otherwise does the script
		// decide.
		if (!isRouteEnabled()) {
			return false;
		}
		if (!isConditionalRoutingEnabled()) {
			return true;
		}
		String script = getRouteScript();
		if (script == null || script.trim().isEmpty()) {
			return false;
		}
		// Each call gets a new engine, and the finally block releases it.
		SoapUIScriptEngine engine = SoapUIScriptEngineRegistry.create(this);
		try {
			engine.setScript(script);
			engine.setVariable("mockRequest", mockRequest);
			engine.setVariable("requestContext", mockRequest.getRequestContext());
			engine.setVariable("mockOperation", this);
			engine.setVariable("log", log);
			// Only a Boolean true routes the request; a script that returns the string "true", a
			// number or null leaves it unrouted.
			return Boolean.TRUE.equals(engine.run());
		} catch (Throwable e) {
			log.error("Route script of mock operation [{}] failed", getName(), e);
			return false;
		} finally {
			engine.release();
		}
	}

	public MockResult getLastMockResult() {
		return lastMockResult;
	}

	public void setLastMockResult(MockResult lastMockResult) {
		this.lastMockResult = lastMockResult;
	}

	public MockResult getRoutedMockResult() {
		return routedMockResult;
	}

	/**
	 * Keeps the result a routed request got; with "save routed response" on, it also becomes a
	 * response of this operation.
	 */
	public void setMockResultRoutedOperation(MockResult routedResult) {
		// The routed result also becomes lastMockResult, so the assertions and the assertion
		// status look at the routed request.
		this.routedMockResult = routedResult;
		this.lastMockResult = routedResult;
		if (isSaveRoutedResponse()) {
			addResponseFromResult(routedResult);
		}
	}

	@Override
	public void beforeSave() {
		// A REST parameter dispatcher keeps its rules in memory, so they are written into the
		// config before saving. If no dispatcher was ever built, the field is null and nothing is
		// written.
		if (dispatcher instanceof RestParameterDispatcher) {
			((RestParameterDispatcher) dispatcher).saveRules(getConfig());
		}
		for (MockResponseType response : responses) {
			if (response instanceof AbstractWsdlModelItem) {
				((AbstractWsdlModelItem<?>) response).beforeSave();
			}
		}
	}

	@Override
	public void release() {
		// The item is released first, then the dispatcher, then each response that can be
		// released.
		super.release();
		if (dispatcher != null) {
			dispatcher.release();
		}
		for (MockResponseType response : responses) {
			if (response instanceof Releasable) {
				((Releasable) response).release();
			}
		}
	}

	// assertions

	public TestAssertion addAssertion(String label) {
		// The registry gives null for a label it does not know; then nothing is added, no listener
		// is told, and null is returned.
		TestAssertion assertion = TestAssertionRegistry.buildAssertion(label, (Assertable) this);
		if (assertion != null) {
			assertions.add(assertion);
			for (AssertionsListener listener : assertionsListeners) {
				listener.assertionAdded(assertion);
			}
		}
		return assertion;
	}

	public void addAssertionsListener(AssertionsListener listener) {
		assertionsListeners.add(listener);
	}

	public void removeAssertionsListener(AssertionsListener listener) {
		assertionsListeners.remove(listener);
	}

	public int getAssertionCount() {
		return assertions.size();
	}

	public TestAssertion getAssertionAt(int index) {
		return assertions.get(index);
	}

	public TestAssertion getAssertionByName(String name) {
		for (TestAssertion assertion : assertions) {
			if (assertion.getName().equals(name)) {
				return assertion;
			}
		}
		return null;
	}

	public List<TestAssertion> getAssertionList() {
		return new ArrayList<>(assertions);
	}

	public Map<String, TestAssertion> getAssertions() {
		// A LinkedHashMap keeps the list order. With duplicate names, the key keeps the position
		// of the first assertion but holds the last assertion's object.
		Map<String, TestAssertion> result = new LinkedHashMap<>();
		for (TestAssertion assertion : assertions) {
			result.put(assertion.getName(), assertion);
		}
		return result;
	}

	public void removeAssertion(TestAssertion assertion) {
		// Listeners are told only when the assertion was really in the list.
		if (assertions.remove(assertion)) {
			for (AssertionsListener listener : assertionsListeners) {
				listener.assertionRemoved(assertion);
			}
		}
	}

	/**
	 * A copy of the source with its settings, under the given name; null when its kind is not
	 * registered.
	 */
	public TestAssertion cloneAssertion(TestAssertion source, String name) {
		// The source's config is copied, so the clone does not share its XML with the original.
		TestAssertionConfig config = (TestAssertionConfig) ((WsdlMessageAssertion) source).getConfig().copy();
		config.setName(name);
		TestAssertion copy = TestAssertionRegistry.buildWsdlAssertion(config, (Assertable) this);
		// A clone is appended after the existing assertions.
		return copy == null ? null : insertAssertion(copy, assertions.size());
	}

	public TestAssertion moveAssertion(int index, int offset) {
		// The target is clamped after the removal. Example: with 3 assertions, index 2 and offset
		// 5 give min(2, 7) = 2, which is the end; index 0 and offset -1 give 0.
		TestAssertion assertion = assertions.remove(index);
		int target = Math.max(0, Math.min(assertions.size(), index + offset));
		assertions.add(target, assertion);
		for (AssertionsListener listener : assertionsListeners) {
			listener.assertionMoved(assertion, offset);
		}
		return assertion;
	}

	public TestAssertion insertAssertion(TestAssertion assertion, int index) {
		// The position is clamped to 0..size. Example: with 3 assertions, index 10 appends at 3
		// and index -2 inserts at 0; listeners still receive the index as passed.
		assertions.add(Math.max(0, Math.min(assertions.size(), index)), assertion);
		for (AssertionsListener listener : assertionsListeners) {
			listener.assertionInserted(assertion, index);
		}
		return assertion;
	}

	/**
	 * From the assertion results of the last request: FAILED when one has errors, VALID when there
	 * are results and none has errors, UNKNOWN otherwise.
	 */
	public Assertable.AssertionStatus getAssertionStatus() {
		// UNKNOWN while no request has been handled yet, or when the last result holds no
		// assertion results.
		if (lastMockResult == null || lastMockResult.getAssertionResults() == null || lastMockResult.getAssertionResults().isEmpty()) {
			return Assertable.AssertionStatus.UNKNOWN;
		}
		for (Object result : lastMockResult.getAssertionResults()) {
			// The first result with errors decides FAILED; each result is read as a
			// VirtAssertionResult.
			if (((VirtAssertionResult) result).hasErrors()) {
				return Assertable.AssertionStatus.FAILED;
			}
		}
		return Assertable.AssertionStatus.VALID;
	}

	/**
	 * The assertions of a mock operation look at the request it received last.
	 */
	public String getAssertableContent() {
		if (lastMockResult == null || lastMockResult.getMockRequest() == null) {
			return null;
		}
		return lastMockResult.getMockRequest().getRequestContent();
	}

	public String getAssertableContentAsXml() {
		return getAssertableContent();
	}

	public String getDefaultAssertableContent() {
		return "";
	}

	public String getAssertableMetadata() {
		// Headers can only be read from a MockRequest, so a request of another kind gives null,
		// just as having no result does.
		if (lastMockResult == null || !(lastMockResult.getMockRequest() instanceof MockRequest)) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		StringToStringsMap headers = ((MockRequest) lastMockResult.getMockRequest()).getRequestHeaders();
		for (String name : headers.keySet()) {
			for (String value : headers.get(name)) {
				// Each value becomes its own "Name: value" line; for example, an Accept header
				// with two values gives two lines.
				text.append(name).append(": ").append(value).append('\n');
			}
		}
		return text.toString();
	}

	public TestAssertionRegistry.AssertableType getAssertableType() {
		return TestAssertionRegistry.AssertableType.REQUEST;
	}

	public ModelItem getModelItem() {
		return this;
	}

	/**
	 * Mock operations run outside test cases.
	 */
	public TestStep getTestStep() {
		return null;
	}

	/**
	 * A dispatcher that decides by parameter rules.
	 */
	public interface ParameterRuleEngineHolder {
		ParameterRuleEngine getParameterRuleEngine();
	}
}
