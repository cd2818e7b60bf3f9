/*
 * Keeps the state a mock service shares with its runner and its operations: an ordered list of
 * operations whose listeners hear of removals, a property holder backed by the service config,
 * lazily created virt constraints, endpoint values that fall back to defaults when unset, and the
 * scripts run around start, stop and each request. A runner is attached through setMockRunner;
 * applyAssertions dereferences it, and the request scripts hand it to scripts as mockRunner.
 * Results come back through setLastMockResult, which getAssertableContent reads and
 * resetExecutionState clears between runs. Every script runs in a fresh engine that is released
 * afterward.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.ScriptConfig;
import com.eviware.soapui.config.VirtConstraintsConfig;
import com.eviware.soapui.events.mock.MockOperationRemovedMessage;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.MutableTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.GenericMockDispatcher;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.mock.MockServiceListener;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.RequestAssertion;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyListener;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;
import com.eviware.soapui.support.scripting.ScriptException;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.scripting.SoapUIScriptEngineRegistry;
import com.welvitro.ready.core.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A mock service of a project: its operations, properties, virt constraints, the runner that
 * runs it, and the start/stop/on-request/after-request scripts.
 */
public abstract class AbstractMockService<MockOp extends MockOperation, Config extends GenericMockServiceConfig, Dispatcher extends GenericMockDispatcher>
		extends AbstractWsdlModelItem<Config> implements GenericMockService<MockOp, Dispatcher>, MutableTestPropertyHolder {
	private static final Logger log = LoggerFactory.getLogger(AbstractMockService.class);

	/**
	 * getConstraints writes these capacities only into a constraints element it has to create, and
	 * subclasses can choose other values through getDefaultCoreThreadPoolCapacity and
	 * getDefaultMaxThreadPoolCapacity.
	 */
	public static final int DEFAULT_CORE_POOL_CAPACITY = 10;
	public static final int DEFAULT_MAX_THREAD_POOL_CAPACITY = 100;
	/**
	 * Both flags are settings keys, not config elements, so when never set they read their
	 * defaults: off for auto start, on for response expansion.
	 */
	public static final String AUTO_START = "autoStart";
	public static final String HELP_URL = "/en/virtualization/virtualization-tutorials/your-first-virtual-service/understanding-basic-concepts.html";
	public static final String RESPONSE_PROPERTY_EXPANSION = "responsePropertyExpansion";

	/**
	 * Insertion order is the index order used by getMockOperationAt and the child order;
	 * getMockOperationList gives callers copies.
	 */
	protected final List<MockOp> mockOperations = new ArrayList<>();
	/**
	 * Copy-on-write, so a listener may add or remove listeners while a fire method iterates; each
	 * fire walks a snapshot without a ConcurrentModificationException.
	 */
	private final List<MockServiceListener> mockServiceListeners = new CopyOnWriteArrayList<>();
	/**
	 * Built once through setPropertiesConfig in the constructor; every property method delegates
	 * here, so all of them rely on the constructor having run.
	 */
	private XmlBeansPropertiesTestPropertyHolder propertyHolder;
	/**
	 * Built on the first getConstraints call and reused after that; that method's lock guards it.
	 */
	private VirtConstraintsImpl constraints;
	private MockRunner mockRunner;
	private MockResult lastMockResult;
	/**
	 * In this class only setRunning sets it and only resetExecutionState clears it.
	 */
	private boolean running;

	protected AbstractMockService(Config config, ModelItem parent, String iconPath) {
		super(config, parent, iconPath);
		// A config without a properties element gets an empty one first, so the holder always has
		// an element to write into.
		if (!config.isSetProperties()) {
			config.addNewProperties();
		}
		setPropertiesConfig(config.getProperties());
	}

	/**
	 * The first call builds the holder bound to this item; later calls keep the same holder, with
	 * its listeners, and only point it at the new config element.
	 */
	protected void setPropertiesConfig(PropertiesTypeConfig propertiesConfig) {
		if (propertyHolder == null) {
			propertyHolder = new XmlBeansPropertiesTestPropertyHolder(this, propertiesConfig);
			propertyHolder.setPropertiesLabel("Virtual Service Properties");
		} else {
			propertyHolder.resetPropertiesConfig(propertiesConfig);
		}
	}

	// operations

	public List<MockOp> getMockOperationList() {
		// Returns a copy, so callers may iterate or change it while operations are added or
		// removed, without touching the service's own list.
		return new ArrayList<>(mockOperations);
	}

	public List<MockOp> getMockOperations() {
		return getMockOperationList();
	}

	public int getMockOperationCount() {
		return mockOperations.size();
	}

	public MockOp getMockOperationAt(int index) {
		return mockOperations.get(index);
	}

	/**
	 * Linear search by exact name: when names repeat the first match wins, and null means no
	 * match.
	 */
	public MockOp getMockOperationByName(String name) {
		for (MockOp operation : mockOperations) {
			if (operation.getName().equals(name)) {
				return operation;
			}
		}
		return null;
	}

	/**
	 * Whether an operation may join this service; subclasses refuse operations whose config is
	 * not part of the service's config.
	 */
	protected boolean canMockOperationBeAdded(MockOp mockOperation) {
		return true;
	}

	/**
	 * The operation is returned whether or not the check accepted it, and no listener is fired
	 * here, so callers wanting mockOperationAdded must call fireMockOperationAdded themselves.
	 */
	public MockOp addMockOperation(MockOp mockOperation) {
		if (canMockOperationBeAdded(mockOperation)) {
			mockOperations.add(mockOperation);
		}
		return mockOperation;
	}

	public void removeMockOperation(MockOp mockOperation) {
		// Only an operation that was in the list is processed, so removing one twice fires nothing
		// the second time. Listeners hear of it synchronously before the bus message is posted,
		// and the operation is released last so both still see it intact.
		if (mockOperations.remove(mockOperation)) {
			fireMockOperationRemoved(mockOperation);
			EventBus.getEventBus().postAsync(new MockOperationRemovedMessage(this, mockOperation));
			if (mockOperation instanceof Releasable) {
				((Releasable) mockOperation).release();
			}
		}
	}

	public void addMockServiceListener(MockServiceListener listener) {
		mockServiceListeners.add(listener);
	}

	public void removeMockServiceListener(MockServiceListener listener) {
		mockServiceListeners.remove(listener);
	}

	public void fireMockOperationAdded(MockOp mockOperation) {
		for (MockServiceListener listener : mockServiceListeners) {
			listener.mockOperationAdded(mockOperation);
		}
	}

	public void fireMockOperationRemoved(MockOp mockOperation) {
		for (MockServiceListener listener : mockServiceListeners) {
			listener.mockOperationRemoved(mockOperation);
		}
	}

	/**
	 * The argument must be a GenericMockResponse; it is cast once per listener, so with no
	 * listeners any value passes.
	 */
	public void fireMockResponseAdded(Object mockResponse) {
		for (MockServiceListener listener : mockServiceListeners) {
			listener.mockResponseAdded((com.eviware.soapui.model.mock.GenericMockResponse) mockResponse);
		}
	}

	public void fireMockResponseRemoved(Object mockResponse) {
		for (MockServiceListener listener : mockServiceListeners) {
			listener.mockResponseRemoved((com.eviware.soapui.model.mock.GenericMockResponse) mockResponse);
		}
	}

	// endpoint

	public int getPort() {
		// An unset port element means the default, 8080 here unless a subclass overrides it;
		// setPort writes an explicit element even when the value equals the default.
		return getConfig().isSetPort() ? getConfig().getPort() : getDefaultPort();
	}

	protected int getDefaultPort() {
		return 8080;
	}

	public void setPort(int port) {
		// The old value is read before writing so listeners get the effective port, default
		// included; for example, an unset port followed by setPort(9090) reports 8080 to 9090.
		int old = getPort();
		getConfig().setPort(port);
		notifyPropertyChanged("port", old, port);
	}

	public String getPath() {
		return getConfig().isSetPath() ? getConfig().getPath() : "/";
	}

	public void setPath(String path) {
		String old = getPath();
		getConfig().setPath(path);
		notifyPropertyChanged("path", old, path);
	}

	public String getHost() {
		// An unset host reads as localhost; setHost writes the element but sends no property
		// change.
		return getConfig().isSetHost() ? getConfig().getHost() : "localhost";
	}

	public void setHost(String host) {
		getConfig().setHost(host);
	}

	public String getIconName() {
		return getIconPath();
	}

	/**
	 * The help page of virtual services, relative to the documentation site.
	 */
	public String getHelpUrl() {
		return HELP_URL;
	}

	/**
	 * Assertions on a mock service look at the request it received last.
	 */
	public String getAssertableContent() {
		// Null when nothing has been recorded since the last reset, or when the result carries no
		// request.
		if (lastMockResult == null || lastMockResult.getMockRequest() == null) {
			return null;
		}
		return lastMockResult.getMockRequest().getRequestContent();
	}

	public String getAssertablePath() {
		return getPath();
	}

	// run state

	public MockRunner getMockRunner() {
		return mockRunner;
	}

	public void setMockRunner(MockRunner mockRunner) {
		this.mockRunner = mockRunner;
	}

	/**
	 * Starts the service through its runner; the base has no own way to run.
	 */
	public abstract MockRunner start(WsdlTestRunContext context) throws Exception;

	public MockRunner start() throws Exception {
		// Passes a null context, so a subclass start must be able to run without a test run
		// context.
		return start(null);
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning() {
		running = true;
	}

	/**
	 * Forgets what the last run left behind: the running flag, the last result and the positions
	 * of sequence dispatchers.
	 */
	public void resetExecutionState() {
		running = false;
		lastMockResult = null;
		for (MockOp operation : mockOperations) {
			// Operations not derived from AbstractMockOperation keep their own last result and
			// dispatcher state.
			if (operation instanceof AbstractMockOperation) {
				((AbstractMockOperation<?, ?>) operation).setLastMockResult(null);
				Object dispatcher = ((AbstractMockOperation<?, ?>) operation).getDispatcher();
				// Among dispatchers, only a sequence dispatcher is reset here, so the other
				// dispatcher kinds keep whatever state they hold.
				if (dispatcher instanceof com.eviware.soapui.impl.wsdl.mock.dispatch.SequenceMockOperationDispatcher) {
					((com.eviware.soapui.impl.wsdl.mock.dispatch.SequenceMockOperationDispatcher) dispatcher).reset();
				}
			}
		}
	}

	public MockResult getLastMockResult() {
		return lastMockResult;
	}

	public void setLastMockResult(MockResult lastMockResult) {
		this.lastMockResult = lastMockResult;
	}

	/**
	 * What analytics records about this service when it is started or stopped: its type and its
	 * number of operations, as name/value pairs.
	 */
	public String[] getCompleteAnalyticsStrings() {
		// Names and values alternate; for example, three operations give Type, the type string,
		// Operations, "3".
		return new String[] { "Type", getMockServiceType(), "Operations", String.valueOf(mockOperations.size()) };
	}

	public boolean getAutoStart() {
		return getSettings().getBoolean(AUTO_START, false);
	}

	public void setAutoStart(boolean autoStart) {
		boolean old = getAutoStart();
		getSettings().setBoolean(AUTO_START, autoStart);
		// Uses the same key as the settings entry, so listeners of autoStart get the change
		// together with its previous value.
		notifyPropertyChanged(AUTO_START, old, autoStart);
	}

	/**
	 * Whether ${...} in response bodies is expanded; on unless switched off.
	 */
	public boolean isResponsePropertyExpansion() {
		return getSettings().getBoolean(RESPONSE_PROPERTY_EXPANSION, true);
	}

	public void setResponsePropertyExpansion(boolean expand) {
		// Sends no property change, unlike setAutoStart.
		getSettings().setBoolean(RESPONSE_PROPERTY_EXPANSION, expand);
	}

	// constraints

	protected int getDefaultCoreThreadPoolCapacity() {
		return DEFAULT_CORE_POOL_CAPACITY;
	}

	protected int getDefaultMaxThreadPoolCapacity() {
		return DEFAULT_MAX_THREAD_POOL_CAPACITY;
	}

	/**
	 * One constraints object per service, kept in the service config; a new constraints element
	 * starts with the service's default thread pool capacities.
	 */
	public synchronized VirtConstraints getConstraints() {
		// Synchronized so that concurrent first calls cannot each add a constraints element to the
		// config; the check and the creation happen under one lock.
		if (constraints == null) {
			VirtConstraintsConfig constraintsConfig;
			// A constraints element loaded from config keeps its saved capacities; defaults (10
			// core, 100 max) go only into a newly added element.
			if (getConfig().isSetConstraints()) {
				constraintsConfig = getConfig().getConstraints();
			} else {
				constraintsConfig = getConfig().addNewConstraints();
				constraintsConfig.setCorePoolCapacity(getDefaultCoreThreadPoolCapacity());
				constraintsConfig.setMaxThreadPoolCapacity(getDefaultMaxThreadPoolCapacity());
			}
			constraints = new VirtConstraintsImpl(constraintsConfig);
		}
		return constraints;
	}

	// scripts

	public String getStartScript() {
		// A missing element gives null, not an empty string; runScript treats both the same way.
		return scriptText(getConfig().isSetStartScript() ? getConfig().getStartScript() : null);
	}

	/**
	 * Each of the four setters reuses the element when present and adds one otherwise, so repeated
	 * calls never stack elements, even with null or empty text.
	 */
	public void setStartScript(String script) {
		(getConfig().isSetStartScript() ? getConfig().getStartScript() : getConfig().addNewStartScript()).setStringValue(script);
	}

	public String getStopScript() {
		return scriptText(getConfig().isSetStopScript() ? getConfig().getStopScript() : null);
	}

	public void setStopScript(String script) {
		(getConfig().isSetStopScript() ? getConfig().getStopScript() : getConfig().addNewStopScript()).setStringValue(script);
	}

	public String getOnRequestScript() {
		return scriptText(getConfig().isSetOnRequestScript() ? getConfig().getOnRequestScript() : null);
	}

	public void setOnRequestScript(String script) {
		(getConfig().isSetOnRequestScript() ? getConfig().getOnRequestScript() : getConfig().addNewOnRequestScript()).setStringValue(script);
	}

	public String getAfterRequestScript() {
		return scriptText(getConfig().isSetAfterRequestScript() ? getConfig().getAfterRequestScript() : null);
	}

	public void setAfterRequestScript(String script) {
		(getConfig().isSetAfterRequestScript() ? getConfig().getAfterRequestScript() : getConfig().addNewAfterRequestScript()).setStringValue(script);
	}

	private static String scriptText(ScriptConfig script) {
		return script == null ? null : script.getStringValue();
	}

	/**
	 * Runs the start script with context, mockRunner and log; returns what the script returns.
	 */
	public Object runStartScript(WsdlMockRunContext runContext, MockRunner runner) throws Exception {
		// Start and stop scripts get the runner passed in, not the field, so they see that runner
		// even when the field holds another one or none.
		return runScript("Start Script", getStartScript(), runContext, runner, null, null);
	}

	public Object runStopScript(WsdlMockRunContext runContext, MockRunner runner) throws Exception {
		return runScript("Stop Script", getStopScript(), runContext, runner, null, null);
	}

	/**
	 * Runs the on-request script with context, mockRequest, mockRunner and log. A MockResult
	 * returned by the script answers the request instead of the dispatched response.
	 */
	public Object runOnRequestScript(WsdlMockRunContext runContext, GenericMockRequest mockRequest) throws ScriptException {
		// Reads the runner field, which is null until setMockRunner is called, and binds that
		// value as mockRunner.
		return runScript("OnRequest Script", getOnRequestScript(), runContext, getMockRunner(), mockRequest, null);
	}

	/**
	 * Runs the after-request script with context, mockResult, mockRunner and log.
	 */
	public Object runAfterRequestScript(WsdlMockRunContext runContext, MockResult mockResult) throws ScriptException {
		return runScript("AfterRequest Script", getAfterRequestScript(), runContext, getMockRunner(), null, mockResult);
	}

	private Object runScript(String scriptName, String script, WsdlMockRunContext runContext, MockRunner runner, Object mockRequest, Object mockResult)
			throws ScriptException {
		// A blank or missing script skips creating the engine and returns null; for example, "
		// \n" trims to empty.
		if (script == null || script.trim().isEmpty()) {
			return null;
		}
		// A new engine for each run, so no variables set here carry over between requests.
		SoapUIScriptEngine engine = SoapUIScriptEngineRegistry.create(this);
		try {
			engine.setScript(script);
			engine.setVariable("context", runContext);
			engine.setVariable("mockRunner", runner);
			engine.setVariable("mockService", this);
			engine.setVariable("log", log);
			// mockRequest and mockResult are bound only when given, so start and stop scripts get
			// only context, mockRunner, mockService and log.
			if (mockRequest != null) {
				engine.setVariable("mockRequest", mockRequest);
			}
			if (mockResult != null) {
				engine.setVariable("mockResult", mockResult);
			}
			return engine.run();
		} catch (ScriptException e) {
			throw e;
		} catch (Exception e) {
			throw new ScriptException(getName(), scriptName, e);
		} finally {
			// The engine is released on success and on failure alike, including the rethrow path.
			engine.release();
		}
	}

	// assertions and export

	/**
	 * Runs the request assertions of the result's operation on the request it answered and keeps
	 * the outcome of each in the result (no errors: passed).
	 */
	public void applyAssertions(MockResult mockResult) {
		MockOperation operation = mockResult.getMockOperation();
		// Operations that cannot hold assertions add no results, and the result's list stays as it
		// was.
		if (!(operation instanceof Assertable)) {
			return;
		}
		// A result with no recorded exchange gets a wrapper built from the result and its
		// response; the cast requires that response to be a MockResponse.
		MessageExchange exchange = mockResult.getMessageExchange() != null ? mockResult.getMessageExchange()
				: new BaseMockResultMessageExchange(mockResult, (MockResponse) mockResult.getMockResponse());
		// Reads the runner field, so a runner must be attached before assertions are applied.
		PropertyExpansionContext context = (PropertyExpansionContext) mockRunner.getMockContext();
		// Requests that are not a MockRequest get an empty path in every assertion result.
		String path = mockResult.getMockRequest() instanceof MockRequest ? ((MockRequest) mockResult.getMockRequest()).getPath() : "";
		for (TestAssertion assertion : ((Assertable) operation).getAssertionList()) {
			// Assertions that are not request assertions are skipped and leave no result entry.
			if (assertion instanceof RequestAssertion) {
				RequestAssertion requestAssertion = (RequestAssertion) assertion;
				// Only FAILED counts as a failure; any other status, unknown included, is recorded
				// with null errors, meaning passed.
				boolean failed = requestAssertion.assertRequest(exchange, context) == Assertable.AssertionStatus.FAILED;
				mockResult.addAssertionResult(new VirtAssertionResult(assertion.getName(), operation.getName(), path,
						mockResult.getTimestamp(), failed ? requestAssertion.getErrors() : null));
			}
		}
	}

	/**
	 * Adds the files this service needs besides the project file; a plain mock service needs none.
	 */
	public void addExternalDependencies(List<ExternalDependency> dependencies) {
		log.debug("Mock service [{}] has no external dependencies", getName());
	}

	// properties

	public String[] getPropertyNames() {
		// Every property method from here on delegates to the holder, which works on the
		// properties element handed to setPropertiesConfig.
		return propertyHolder.getPropertyNames();
	}

	public void setPropertyValue(String name, String value) {
		propertyHolder.setPropertyValue(name, value);
	}

	public String getPropertyValue(String name) {
		return propertyHolder.getPropertyValue(name);
	}

	public TestProperty getProperty(String name) {
		return propertyHolder.getProperty(name);
	}

	public Map<String, TestProperty> getProperties() {
		return propertyHolder.getProperties();
	}

	public void addTestPropertyListener(TestPropertyListener listener) {
		propertyHolder.addTestPropertyListener(listener);
	}

	public void removeTestPropertyListener(TestPropertyListener listener) {
		propertyHolder.removeTestPropertyListener(listener);
	}

	public boolean hasProperty(String name) {
		return propertyHolder.hasProperty(name);
	}

	public ModelItem getModelItem() {
		// The service itself is the item that owns its properties.
		return this;
	}

	public int getPropertyCount() {
		return propertyHolder.getPropertyCount();
	}

	public List<TestProperty> getPropertyList() {
		return propertyHolder.getPropertyList();
	}

	public TestProperty getPropertyAt(int index) {
		return propertyHolder.getPropertyAt(index);
	}

	public String getPropertiesLabel() {
		return propertyHolder.getPropertiesLabel();
	}

	public TestProperty addProperty(String name) {
		return propertyHolder.addProperty(name);
	}

	public TestProperty removeProperty(String propertyName) {
		return propertyHolder.removeProperty(propertyName);
	}

	public boolean renameProperty(String name, String newName) {
		return propertyHolder.renameProperty(name, newName);
	}

	public void moveProperty(String propertyName, int targetIndex) {
		propertyHolder.moveProperty(propertyName, targetIndex);
	}

	public TestPropertyHolder getPropertyHolder() {
		return propertyHolder;
	}

	public List<? extends ModelItem> getChildren() {
		// Children are a copy of the operation list, in insertion order.
		return getMockOperationList();
	}

	@Override
	public void beforeSave() {
		// Each operation that is a model item gets to write its state into config before the save;
		// other operations are skipped.
		for (MockOp operation : mockOperations) {
			if (operation instanceof AbstractWsdlModelItem) {
				((AbstractWsdlModelItem<?>) operation).beforeSave();
			}
		}
	}

	@Override
	public void release() {
		// The parent is released first, then each releasable operation, and listeners are cleared
		// last so none stays referenced.
		super.release();
		for (MockOp operation : mockOperations) {
			if (operation instanceof Releasable) {
				((Releasable) operation).release();
			}
		}
		mockServiceListeners.clear();
	}
}
