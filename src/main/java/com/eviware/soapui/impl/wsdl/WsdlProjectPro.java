package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.CustomMockServiceConfig;
import com.eviware.soapui.config.MockServiceConfig;
import com.eviware.soapui.config.RESTMockServiceConfig;
import com.eviware.soapui.config.EnvironmentConfig;
import com.eviware.soapui.config.LoadTestConfig;
import com.eviware.soapui.config.SoapuiProjectDocumentConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.environment.DefaultEnvironment;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentImpl;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ready.virt.mock.CustomMockService;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.eviware.soapui.support.UISupport;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A project whose mock services are virtual services: SOAP and REST services get the virt
 * features, and the custom kinds (JMS, JDBC, TCP) are built by the providers registered for their
 * type.
 */
public class WsdlProjectPro extends WsdlProject {
	private static final Logger log = LoggerFactory.getLogger(WsdlProjectPro.class);

	private final List<CustomMockService<?, ?>> customMockServices = new ArrayList<>();
	private List<WsdlLoadUITest> loadUITests;
	// made on first use: the steps loaded by the project's constructor already ask for it
	private com.eviware.soapui.environmentspec.EnvironmentSpecController environmentSpecController;

	public WsdlProjectPro() {
		super();
		loadCustomMockServices();
	}

	public WsdlProjectPro(String path) throws XmlException, IOException {
		super(path);
		loadCustomMockServices();
	}

	public WsdlProjectPro(String path, String password) throws XmlException, IOException {
		super(path, password);
		loadCustomMockServices();
	}

	public WsdlProjectPro(InputStream in) throws XmlException, IOException {
		super(in);
		loadCustomMockServices();
	}

	protected WsdlProjectPro(SoapuiProjectDocumentConfig projectDocument, String path, String password) {
		super(projectDocument, path, password);
		loadCustomMockServices();
	}

	/**
	 * A custom service whose type has no registered provider is left in the config and skipped.
	 */
	private void loadCustomMockServices() {
		for (CustomMockServiceConfig config : getConfig().getCustomMockServiceList()) {
			CustomMockService<?, ?> mockService = CustomMockServiceRegistry.buildCustomMockService(config, this);
			if (mockService == null) {
				log.warn("No provider for virtual service [{}] of type [{}]", config.getName(), config.getType());
			} else {
				customMockServices.add(mockService);
			}
		}
	}

	@Override
	protected WsdlMockService createWsdlMockService(MockServiceConfig config) {
		return new WsdlMockServicePro(this, config);
	}

	@Override
	protected RestMockService createRestMockService(RESTMockServiceConfig config) {
		return new RESTMockServicePro(this, config);
	}

	public List<CustomMockService<?, ?>> getCustomMockServiceList() {
		return new ArrayList<>(customMockServices);
	}

	/**
	 * Adds a custom service of a registered type (JMS, JDBC, TCP); null when the type has no
	 * provider.
	 */
	public CustomMockService<?, ?> addNewCustomMockService(String name, String type) {
		CustomMockServiceConfig config = getConfig().addNewCustomMockService();
		config.setName(name);
		config.setType(type);
		CustomMockService<?, ?> mockService = CustomMockServiceRegistry.buildCustomMockService(config, this);
		if (mockService == null) {
			getConfig().removeCustomMockService(getConfig().sizeOfCustomMockServiceArray() - 1);
			return null;
		}
		customMockServices.add(mockService);
		fireMockServiceAdded(mockService);
		return mockService;
	}

	/**
	 * Adds a copy of a custom service's stored form under another name, with fresh ids; null when
	 * its type has no provider.
	 */
	public CustomMockService<?, ?> importCustomMockService(CustomMockServiceConfig source, String name) {
		CustomMockServiceConfig config = getConfig().addNewCustomMockService();
		config.set(source);
		config.setName(name);
		CustomMockService<?, ?> mockService = CustomMockServiceRegistry.buildCustomMockService(config, this);
		if (mockService == null) {
			getConfig().removeCustomMockService(getConfig().sizeOfCustomMockServiceArray() - 1);
			return null;
		}
		if (mockService instanceof AbstractWsdlModelItem) {
			com.eviware.soapui.model.support.ModelSupport.createNewIds((AbstractWsdlModelItem<?>) mockService);
		}
		customMockServices.add(mockService);
		fireMockServiceAdded(mockService);
		return mockService;
	}

	@Override
	public Map<String, GenericMockService> getAllMockServices() {
		Map<String, GenericMockService> result = super.getAllMockServices();
		for (CustomMockService<?, ?> mockService : customMockServices) {
			result.put(mockService.getId(), mockService);
		}
		return result;
	}

	@Override
	public void removeMockService(GenericMockService mockService) {
		int ix = customMockServices.indexOf(mockService);
		if (ix == -1) {
			super.removeMockService(mockService);
			return;
		}
		customMockServices.remove(ix);
		List<CustomMockServiceConfig> configs = getConfig().getCustomMockServiceList();
		for (int i = 0; i < configs.size(); i++) {
			if (configs.get(i).getId() != null && configs.get(i).getId().equals(mockService.getId())) {
				getConfig().removeCustomMockService(i);
				break;
			}
		}
		fireMockServiceRemoved(mockService);
		if (mockService instanceof Releasable) {
			((Releasable) mockService).release();
		}
	}

	@Override
	public List<? extends ModelItem> getChildren() {
		List<ModelItem> children = new ArrayList<>(super.getChildren());
		children.addAll(customMockServices);
		return children;
	}

	@Override
	public void beforeSave() {
		super.beforeSave();
		for (CustomMockService<?, ?> mockService : customMockServices) {
			if (mockService instanceof AbstractWsdlModelItem) {
				((AbstractWsdlModelItem<?>) mockService).beforeSave();
			}
		}
	}

	@Override
	public void release() {
		super.release();
		for (CustomMockService<?, ?> mockService : customMockServices) {
			if (mockService instanceof Releasable) {
				((Releasable) mockService).release();
			}
		}
	}

	@Override
	protected WsdlTestSuite createTestSuite(TestSuiteConfig config) {
		return new WsdlTestSuitePro(this, config);
	}

	public boolean isExistEnvironment(String name) {
		return getEnvironmentByName(name) != null;
	}

	public Environment getEnvironmentByName(String name) {
		for (EnvironmentConfig config : getConfig().getEnvironmentList()) {
			if (config.getName() != null && config.getName().equals(name)) {
				return new EnvironmentImpl(this, config);
			}
		}
		return null;
	}

	/**
	 * The project's environments in the order of the project file (the default environment is not
	 * one of them).
	 */
	public List<Environment> getEnvironmentList() {
		List<Environment> result = new ArrayList<>();
		for (EnvironmentConfig config : getConfig().getEnvironmentList()) {
			result.add(new EnvironmentImpl(this, config));
		}
		return result;
	}

	public int getEnvironmentCount() {
		return getConfig().sizeOfEnvironmentArray();
	}

	/**
	 * Adds an empty environment of the given name at the end of the list; callers check the name.
	 */
	public EnvironmentImpl addNewEnvironment(String name) {
		EnvironmentConfig config = getConfig().addNewEnvironment();
		config.setName(name);
		config.setId(java.util.UUID.randomUUID().toString());
		return new EnvironmentImpl(this, config);
	}

	public void fireEnvironmentAdded(Environment environment) {
		for (com.eviware.soapui.model.project.ProjectListener listener : getProjectListeners()) {
			listener.environmentAdded(environment);
		}
	}

	/**
	 * Removes the environment of this name; when it was the active one, the default environment
	 * becomes active.
	 */
	public void removeEnvironmentByName(String name) {
		List<EnvironmentConfig> configs = getConfig().getEnvironmentList();
		for (int i = 0; i < configs.size(); i++) {
			if (name != null && name.equals(configs.get(i).getName())) {
				boolean active = name.equals(getConfig().getActiveEnvironment());
				getConfig().removeEnvironment(i);
				if (active) {
					setActiveEnvironment(DefaultEnvironment.NAME);
				}
				return;
			}
		}
	}

	/**
	 * Moves the environment to the given position of the list; false when it is not one of the
	 * project's environments or the position is outside the list.
	 */
	public boolean setEnvironmentIndex(Environment environment, int index) {
		List<EnvironmentConfig> configs = getConfig().getEnvironmentList();
		if (index < 0 || index >= configs.size()) {
			return false;
		}
		for (int i = 0; i < configs.size(); i++) {
			if (configs.get(i).getName() != null && configs.get(i).getName().equals(environment.getName())) {
				EnvironmentConfig moved = (EnvironmentConfig) configs.get(i).copy();
				getConfig().removeEnvironment(i);
				getConfig().insertNewEnvironment(index).set(moved);
				return true;
			}
		}
		return false;
	}

	/**
	 * The value of a project property as requests see it: the active environment's value when that
	 * environment has the property, else the project's own.
	 */
	@Override
	public String getPropertyValue(String name) {
		Environment environment = getActiveEnvironment();
		if (environment instanceof EnvironmentImpl) {
			com.eviware.soapui.model.testsuite.TestProperty property = ((EnvironmentImpl) environment).getProperty(name);
			if (property != null) {
				return property.getValue();
			}
		}
		return super.getPropertyValue(name);
	}

	/**
	 * The custom property of the named environment; for the default environment, the project
	 * property. Null when the environment or the property is missing.
	 */
	public com.eviware.soapui.model.testsuite.RenameableTestProperty getProperty(String propertyName, String environmentName) {
		if (EnvironmentUtils.isDefaultEnvironment(environmentName)) {
			return (com.eviware.soapui.model.testsuite.RenameableTestProperty) getProperty(propertyName);
		}
		Environment environment = getEnvironmentByName(environmentName);
		return environment == null ? null : ((EnvironmentImpl) environment).getProperty(propertyName);
	}

	public com.eviware.soapui.impl.wsdl.support.connections.DefaultJmsServerContainer getJmsServerContainer() {
		return com.eviware.soapui.impl.wsdl.support.connections.DefaultJmsServerContainer.getInstance(this);
	}

	public synchronized com.eviware.soapui.environmentspec.EnvironmentSpecController getEnvironmentSpecController() {
		if (environmentSpecController == null) {
			environmentSpecController = new com.eviware.soapui.environmentspec.EnvironmentSpecController(this);
		}
		return environmentSpecController;
	}

	public com.eviware.soapui.impl.wsdl.support.connections.DefaultDatabaseConnectionContainer getDatabaseConnectionContainer() {
		return new com.eviware.soapui.impl.wsdl.support.connections.DefaultDatabaseConnectionContainer(this);
	}

	/**
	 * The environment named in the project file, or the default environment when none is named
	 * (or the named one no longer exists).
	 */
	public Environment getActiveEnvironment() {
		Environment environment = getEnvironmentByName(getConfig().getActiveEnvironment());
		return environment == null ? DefaultEnvironment.getInstance() : environment;
	}

	/**
	 * Makes the named environment the active one; the default environment name clears it.
	 */
	public void setActiveEnvironment(String name) {
		if (EnvironmentUtils.isDefaultEnvironment(name)) {
			getConfig().unsetActiveEnvironment();
		} else {
			getConfig().setActiveEnvironment(name);
		}
		Environment environment = getActiveEnvironment();
		for (com.eviware.soapui.model.project.ProjectListener listener : getProjectListeners()) {
			listener.environmentSwitched(environment);
		}
	}

	/**
	 * The project's load tests (its loadTest elements), built on first use.
	 */
	public List<LoadTestModelItem> getLoadUITestList() {
		if (loadUITests == null) {
			loadUITests = new ArrayList<>();
			for (LoadTestConfig config : getConfig().getLoadTestList()) {
				loadUITests.add(new WsdlLoadUITest(this, config));
			}
		}
		return new ArrayList<>(loadUITests);
	}

	/**
	 * A new load test with the given name, added to the project's loadTest elements and load tests.
	 */
	public WsdlLoadUITest addNewLoadUITest(String name) {
		getLoadUITestList();
		LoadTestConfig config = getConfig().addNewLoadTest();
		config.setName(name);
		WsdlLoadUITest loadTest = new WsdlLoadUITest(this, config);
		loadUITests.add(loadTest);
		return loadTest;
	}

	public LoadTestModelItem getLoadUITestAt(int index) {
		return getLoadUITestList().get(index);
	}

	/**
	 * Removes a load test with its element; with confirm set, only when the user agrees.
	 */
	public void removeLoadUITest(LoadTestModelItem loadTest, boolean confirm) {
		if (confirm && !UISupport.confirm("Remove load test [" + loadTest.getName() + "]?", "Remove Load Test")) {
			return;
		}
		getLoadUITestList();
		if (loadUITests.remove(loadTest)) {
			removeConfigOf(getConfig().getLoadTestList(), ((WsdlLoadUITest) loadTest).getConfig(), getConfig()::removeLoadTest);
		}
	}
}
