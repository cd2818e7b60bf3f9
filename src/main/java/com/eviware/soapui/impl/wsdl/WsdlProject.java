package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.EventHandlerConfig;
import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.config.MockServiceConfig;
import com.eviware.soapui.config.ProjectConfig;
import com.eviware.soapui.config.RESTMockServiceConfig;
import com.eviware.soapui.config.SoapuiProjectDocumentConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.environment.DefaultEnvironment;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.InterfaceFactoryRegistry;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyListener;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.scripting.SoapUIScriptEngineRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A project file: its interfaces (APIs), SOAP and REST mock services and properties, loaded from
 * and saved to the project XML.
 */
public class WsdlProject extends AbstractWsdlModelItem<ProjectConfig> implements Project, TestPropertyHolder, Releasable {
	private static final Logger log = LoggerFactory.getLogger(WsdlProject.class);

	public enum ProjectEncryptionStatus {
		NOT_ENCRYPTED, ENCRYPTED_GOOD_PASS, DECRYPTION_FAILED
	}

	private final SoapuiProjectDocumentConfig projectDocument;
	private String path;
	private final String shadowPassword;
	protected final List<AbstractInterface<?, ?>> interfaces = new ArrayList<>();
	private WorkspaceImpl workspace;
	private com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem interfacesModelItem;
	private final List<ProjectListener> projectListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
	private final EndpointSupport endpointSupport = new EndpointSupport(this);
	private AuthRepository authRepository;
	protected final List<WsdlMockService> mockServices = new ArrayList<>();
	protected final List<RestMockService> restMockServices = new ArrayList<>();
	protected final List<WsdlTestSuite> testSuites = new ArrayList<>();
	private XmlBeansPropertiesTestPropertyHolder propertyHolder;
	private boolean open = true;

	/**
	 * A new, empty project.
	 */
	public WsdlProject() {
		this(newDocument(), null, null);
	}

	/**
	 * Loads the project file at a path or URL.
	 */
	public WsdlProject(String path) throws XmlException, IOException {
		this(path, null);
	}

	/**
	 * Loads the project file at a path or URL; the password is kept for the project's protected
	 * parts.
	 */
	public WsdlProject(String path, String password) throws XmlException, IOException {
		this(parse(path), path, password);
	}

	public WsdlProject(InputStream in) throws XmlException, IOException {
		this(SoapuiProjectDocumentConfig.Factory.parse(in), null, null);
	}

	protected WsdlProject(SoapuiProjectDocumentConfig projectDocument, String path, String password) {
		super(projectDocument.getSoapuiProject(), null, "/project.png");
		this.projectDocument = projectDocument;
		this.path = path;
		this.shadowPassword = password;
		ProjectConfig config = getConfig();
		if (!config.isSetProperties()) {
			config.addNewProperties();
		}
		propertyHolder = new XmlBeansPropertiesTestPropertyHolder(this, config.getProperties());
		propertyHolder.setPropertiesLabel("Project Properties");
		for (InterfaceConfig interfaceConfig : config.getInterfaceList()) {
			AbstractInterface<?, ?> iface = createInterface(interfaceConfig);
			if (iface != null) {
				interfaces.add(iface);
			}
		}
		for (MockServiceConfig mockServiceConfig : config.getMockServiceList()) {
			mockServices.add(createWsdlMockService(mockServiceConfig));
		}
		for (RESTMockServiceConfig restMockServiceConfig : config.getRestMockServiceList()) {
			restMockServices.add(createRestMockService(restMockServiceConfig));
		}
		for (TestSuiteConfig testSuiteConfig : config.getTestSuiteList()) {
			testSuites.add(createTestSuite(testSuiteConfig));
		}
	}

	private static SoapuiProjectDocumentConfig newDocument() {
		SoapuiProjectDocumentConfig document = SoapuiProjectDocumentConfig.Factory.newInstance();
		ProjectConfig config = document.addNewSoapuiProject();
		config.setName("Project");
		return document;
	}

	private static SoapuiProjectDocumentConfig parse(String path) throws XmlException, IOException {
		File file = new File(path);
		if (file.exists()) {
			return SoapuiProjectDocumentConfig.Factory.parse(file);
		}
		return SoapuiProjectDocumentConfig.Factory.parse(new URL(path));
	}

	/**
	 * The interface object of an interface config; WSDL interfaces (type "wsdl" or no type) are
	 * loaded, other kinds stay in the config only.
	 */
	protected AbstractInterface<?, ?> createInterface(InterfaceConfig interfaceConfig) {
		return InterfaceFactoryRegistry.build(this, interfaceConfig);
	}

	/**
	 * A new interface of the type (a key of InterfaceFactoryRegistry) with the name; null for an
	 * unknown type.
	 */
	public AbstractInterface<?, ?> addNewInterface(String name, String type) {
		AbstractInterface<?, ?> iface = InterfaceFactoryRegistry.createNew(this, type, name);
		if (iface != null) {
			addInterface(iface);
		}
		return iface;
	}

	/**
	 * Adds an interface an importer built on a config of its own: a copy of the config goes into
	 * the project and the project's interface is built from that copy.
	 */
	public AbstractInterface<?, ?> importInterface(AbstractInterface<?, ?> iface) {
		InterfaceConfig config = (InterfaceConfig) getConfig().addNewInterface().changeType(iface.getConfig().schemaType());
		config.set(iface.getConfig());
		config.setType(iface.getType());
		AbstractInterface<?, ?> imported = createInterface(config);
		if (imported != null) {
			addInterface(imported);
		}
		return imported;
	}

	/**
	 * Adds an interface whose config is already in the project's and tells the listeners.
	 */
	public void addInterface(AbstractInterface<?, ?> iface) {
		interfaces.add(iface);
		for (ProjectListener listener : projectListeners) {
			listener.interfaceAdded(iface);
		}
	}

	protected WsdlMockService createWsdlMockService(MockServiceConfig config) {
		return new WsdlMockService(this, config);
	}

	protected RestMockService createRestMockService(RESTMockServiceConfig config) {
		return new RestMockService(this, config);
	}

	@Override
	public WsdlProject getProject() {
		return this;
	}

	/**
	 * The workspace the project was opened in; null for a project outside one.
	 */
	public WorkspaceImpl getWorkspace() {
		return workspace;
	}

	public void setWorkspace(WorkspaceImpl workspace) {
		this.workspace = workspace;
	}

	public String getPath() {
		return path;
	}

	public void addProjectListener(ProjectListener listener) {
		projectListeners.add(listener);
	}

	public void removeProjectListener(ProjectListener listener) {
		projectListeners.remove(listener);
	}

	protected List<ProjectListener> getProjectListeners() {
		return projectListeners;
	}

	/**
	 * A plain project has only the default environment; environments come with the Pro project.
	 */
	public Environment getActiveEnvironment() {
		return DefaultEnvironment.getInstance();
	}

	/**
	 * True while an environment other than the default one is active: endpoints then come from the
	 * environment, not from the items.
	 */
	public boolean isEnvironmentMode() {
		return !DefaultEnvironment.getInstance().equals(getActiveEnvironment());
	}

	/**
	 * The auth profiles of the project; an empty repository is made on first use unless one was
	 * attached.
	 */
	public synchronized AuthRepository getAuthRepository() {
		if (authRepository == null) {
			authRepository = new com.eviware.soapui.impl.AuthRepository.Impl.AuthRepositoryImpl();
		}
		return authRepository;
	}

	public com.eviware.soapui.impl.wsdl.support.wss.WssContainer getWssContainer() {
		return new com.eviware.soapui.impl.wsdl.support.wss.WssContainer(this);
	}

	public void setAuthRepository(AuthRepository authRepository) {
		this.authRepository = authRepository;
	}

	public EndpointSupport getEndpointSupport() {
		return endpointSupport;
	}

	/**
	 * Whether request bodies are stored as they are, without escaping their carriage returns.
	 */
	public boolean isDisableCarriageReturnEscaping() {
		return getSettings().getBoolean("disableCarriageReturnEscaping", false);
	}

	public void setPath(String path) {
		this.path = path;
	}

	protected WsdlTestSuite createTestSuite(TestSuiteConfig config) {
		return new WsdlTestSuite(this, config);
	}

	/**
	 * A new empty test suite with the given name, added to the project's config and suites.
	 */
	public WsdlTestSuite addNewTestSuite(String name) {
		TestSuiteConfig config = getConfig().addNewTestSuite();
		config.setName(name);
		WsdlTestSuite testSuite = createTestSuite(config);
		testSuites.add(testSuite);
		return testSuite;
	}

	public List<WsdlTestSuite> getTestSuiteList() {
		return new ArrayList<>(testSuites);
	}

	public WsdlTestSuite getTestSuiteByName(String name) {
		for (WsdlTestSuite testSuite : testSuites) {
			if (testSuite.getName().equals(name)) {
				return testSuite;
			}
		}
		return null;
	}

	public void removeTestSuite(WsdlTestSuite testSuite) {
		if (testSuites.remove(testSuite)) {
			removeConfigOf(getConfig().getTestSuiteList(), testSuite.getConfig(), getConfig()::removeTestSuite);
			testSuite.release();
		}
	}

	/**
	 * A disabled project is kept in its file but not run.
	 */
	public boolean isDisabled() {
		return getConfig().getDisabled();
	}

	/**
	 * Results are reported to Zephyr only when the project holds a Zephyr integration, which this
	 * program does not keep in projects; there is no reporter to attach.
	 */
	public void initZephyrReporter() {
	}

	public ProjectEncryptionStatus getEncryptionStatus() {
		return ProjectEncryptionStatus.NOT_ENCRYPTED;
	}

	public String getShadowPassword() {
		return shadowPassword;
	}

	// interfaces

	public List<AbstractInterface<?, ?>> getInterfaceList() {
		return new ArrayList<>(interfaces);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<AbstractInterface<?, ? extends com.eviware.soapui.model.iface.Operation>> getAbstractInterfaceList() {
		return (List) new ArrayList<>(interfaces);
	}

	public List<WsdlInterface> getWsdlInterfaceList() {
		List<WsdlInterface> result = new ArrayList<>();
		for (AbstractInterface<?, ?> iface : interfaces) {
			if (iface instanceof WsdlInterface) {
				result.add((WsdlInterface) iface);
			}
		}
		return result;
	}

	/**
	 * The navigator's APIs node of the project: one per project, made on first use.
	 */
	public com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem getInterfacesModelItem() {
		if (interfacesModelItem == null) {
			interfacesModelItem = new com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem("APIs", null, this);
		}
		return interfacesModelItem;
	}

	public int getInterfaceCount() {
		return interfaces.size();
	}

	public AbstractInterface<?, ?> getInterfaceByName(String name) {
		for (AbstractInterface<?, ?> iface : interfaces) {
			if (iface.getName().equals(name)) {
				return iface;
			}
		}
		return null;
	}

	public WsdlInterface getWsdlInterfaceByName(String name) {
		Interface iface = getInterfaceByName(name);
		return iface instanceof WsdlInterface ? (WsdlInterface) iface : null;
	}

	public void removeInterface(AbstractInterface<?, ?> iface) {
		int ix = interfaces.indexOf(iface);
		if (ix == -1) {
			return;
		}
		interfaces.remove(ix);
		List<InterfaceConfig> configs = getConfig().getInterfaceList();
		for (int i = 0; i < configs.size(); i++) {
			if (configs.get(i) == iface.getConfig()) {
				getConfig().removeInterface(i);
				break;
			}
		}
		for (ProjectListener listener : projectListeners) {
			listener.interfaceRemoved(iface);
		}
		iface.release();
	}

	// mock services

	public List<WsdlMockService> getMockServiceList() {
		return new ArrayList<>(mockServices);
	}

	public int getMockServiceCount() {
		return mockServices.size();
	}

	public WsdlMockService getMockServiceByName(String name) {
		for (WsdlMockService mockService : mockServices) {
			if (mockService.getName().equals(name)) {
				return mockService;
			}
		}
		return null;
	}

	public List<RestMockService> getRestMockServiceList() {
		return new ArrayList<>(restMockServices);
	}

	public int getRestMockServiceCount() {
		return restMockServices.size();
	}

	public RestMockService getRestMockServiceByName(String name) {
		for (RestMockService mockService : restMockServices) {
			if (mockService.getName().equals(name)) {
				return mockService;
			}
		}
		return null;
	}

	public WsdlMockService addNewMockService(String name) {
		MockServiceConfig config = getConfig().addNewMockService();
		config.setName(name);
		WsdlMockService mockService = createWsdlMockService(config);
		mockServices.add(mockService);
		fireMockServiceAdded(mockService);
		return mockService;
	}

	public RestMockService addNewRestMockService(String name) {
		RESTMockServiceConfig config = getConfig().addNewRestMockService();
		config.setName(name);
		RestMockService mockService = createRestMockService(config);
		restMockServices.add(mockService);
		fireMockServiceAdded(mockService);
		return mockService;
	}

	/**
	 * Builds the REST mock service of a config already added to this project's config.
	 */
	public RestMockService buildRestMockService(RESTMockServiceConfig config) {
		RestMockService mockService = createRestMockService(config);
		restMockServices.add(mockService);
		fireMockServiceAdded(mockService);
		return mockService;
	}

	protected void fireMockServiceAdded(GenericMockService<?, ?> mockService) {
		for (ProjectListener listener : projectListeners) {
			listener.mockServiceAdded(mockService);
		}
	}

	protected void fireMockServiceRemoved(GenericMockService<?, ?> mockService) {
		for (ProjectListener listener : projectListeners) {
			listener.mockServiceRemoved(mockService);
		}
	}

	/**
	 * Every mock service of the project by id.
	 */
	public Map<String, GenericMockService> getAllMockServices() {
		Map<String, GenericMockService> result = new LinkedHashMap<>();
		for (WsdlMockService mockService : mockServices) {
			result.put(mockService.getId(), mockService);
		}
		for (RestMockService mockService : restMockServices) {
			result.put(mockService.getId(), mockService);
		}
		return result;
	}

	/**
	 * Removes a SOAP or REST mock service with its config.
	 */
	public void removeMockService(GenericMockService mockService) {
		int ix = mockServices.indexOf(mockService);
		if (ix != -1) {
			mockServices.remove(ix);
			removeConfigOf(getConfig().getMockServiceList(), ((WsdlMockService) mockService).getConfig(), getConfig()::removeMockService);
		} else {
			ix = restMockServices.indexOf(mockService);
			if (ix == -1) {
				return;
			}
			restMockServices.remove(ix);
			removeConfigOf(getConfig().getRestMockServiceList(), ((RestMockService) mockService).getConfig(),
					getConfig()::removeRestMockService);
		}
		fireMockServiceRemoved(mockService);
		if (mockService instanceof Releasable) {
			((Releasable) mockService).release();
		}
	}

	protected static <C> void removeConfigOf(List<C> configs, C config, java.util.function.IntConsumer remover) {
		for (int i = 0; i < configs.size(); i++) {
			if (configs.get(i) == config) {
				remover.accept(i);
				return;
			}
		}
	}

	@Override
	public List<? extends ModelItem> getChildren() {
		List<ModelItem> children = new ArrayList<>(interfaces);
		children.addAll(mockServices);
		children.addAll(restMockServices);
		return children;
	}

	// event handlers

	/**
	 * Runs the enabled event-handler scripts of this project registered for the event type, with
	 * the given variables plus project and log; returns the value of the last script that
	 * returned one.
	 */
	public Object runEventHandlers(String type, Map<String, Object> variables) {
		Object result = null;
		for (EventHandlerConfig handler : getConfig().getEventHandlersList()) {
			if (!type.equals(handler.getType()) || (handler.isSetEnabled() && !handler.getEnabled())) {
				continue;
			}
			SoapUIScriptEngine engine = SoapUIScriptEngineRegistry.create(this);
			try {
				engine.setScript(handler.getScript());
				for (Map.Entry<String, Object> variable : variables.entrySet()) {
					engine.setVariable(variable.getKey(), variable.getValue());
				}
				engine.setVariable("project", this);
				engine.setVariable("log", log);
				Object value = engine.run();
				if (value != null) {
					result = value;
				}
			} catch (Exception e) {
				log.error("Event handler [{}] for {} failed", handler.getName(), type, e);
			} finally {
				engine.release();
			}
		}
		return result;
	}

	// saving

	/**
	 * The project document with the state of all items written into it.
	 */
	public SoapuiProjectDocumentConfig getProjectDocumentToSave() {
		beforeSave();
		return projectDocument;
	}

	@Override
	public void beforeSave() {
		for (AbstractInterface<?, ?> iface : interfaces) {
			iface.beforeSave();
		}
		for (AbstractHttpMockService<?, ?> mockService : mockServices) {
			mockService.beforeSave();
		}
		for (AbstractHttpMockService<?, ?> mockService : restMockServices) {
			mockService.beforeSave();
		}
		for (WsdlTestSuite testSuite : testSuites) {
			testSuite.beforeSave();
		}
	}

	/**
	 * The project document, after the items wrote their state into it when runBeforeSave is set;
	 * a detached copy when copy is set (so the caller may change it without touching the project).
	 */
	public SoapuiProjectDocumentConfig getProjectDocumentToSave(boolean runBeforeSave, boolean copy) {
		if (runBeforeSave) {
			beforeSave();
		}
		return copy ? (SoapuiProjectDocumentConfig) projectDocument.copy() : projectDocument;
	}

	public void saveIn(File file) throws IOException {
		getProjectDocumentToSave().save(file, new XmlOptions().setSavePrettyPrint());
		path = file.getAbsolutePath();
	}

	public void save() throws IOException {
		if (path == null) {
			throw new IOException("Project [" + getName() + "] has no file to save to");
		}
		saveIn(new File(path));
	}

	public void writeTo(OutputStream out) throws IOException {
		getProjectDocumentToSave().save(out, new XmlOptions().setSavePrettyPrint());
	}

	@Override
	/**
	 * A project is open from its creation until it is released (closed).
	 */
	public boolean isOpen() {
		return open;
	}

	public void release() {
		open = false;
		super.release();
		for (WsdlMockService mockService : mockServices) {
			mockService.release();
		}
		for (RestMockService mockService : restMockServices) {
			mockService.release();
		}
		for (AbstractInterface<?, ?> iface : interfaces) {
			iface.release();
		}
		for (WsdlTestSuite testSuite : testSuites) {
			testSuite.release();
		}
	}

	// properties

	public String[] getPropertyNames() {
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

	public TestProperty removeProperty(String name) {
		return propertyHolder.removeProperty(name);
	}
}
