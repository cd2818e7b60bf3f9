package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.CustomMockServiceConfig;
import com.eviware.soapui.config.MockServiceConfig;
import com.eviware.soapui.config.RESTMockServiceConfig;
import com.eviware.soapui.config.SoapuiProjectDocumentConfig;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ready.virt.mock.CustomMockService;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.eviware.soapui.ready.virt.rest.RESTMockServicePro;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;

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
}
