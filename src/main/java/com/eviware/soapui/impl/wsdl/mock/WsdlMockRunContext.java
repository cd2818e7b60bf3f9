/*
 * Holds the named values of one running mock service in an ordered map, together with the service
 * model item, the test run context (may be null) and the mock response currently set. Reads look
 * in the local map first and fall back to the test context. Writes, removals, clearing and name
 * listing touch only the local map.
 */
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Property context of a running mock service. Scripts and property expansion read and write it;
 * when the mock runs inside a test, names not found here are looked up in the test's context.
 */
public class WsdlMockRunContext implements MockRunContext, PropertyExpansionContext {
	private final ModelItem mockService;
	private final WsdlTestRunContext testRunContext;
	/**
	 * Insertion order is kept, so getPropertyNames and toString list names in the order they were
	 * first set.
	 */
	private final Map<String, Object> properties = new LinkedHashMap<>();
	private ModelItem mockResponse;

	public WsdlMockRunContext(ModelItem mockService, WsdlTestRunContext testRunContext) {
		this.mockService = mockService;
		this.testRunContext = testRunContext;
	}

	/**
	 * The HTTP (SOAP/REST) mock service this context belongs to; null for other kinds of service.
	 */
	public MockService getMockService() {
		return mockService instanceof MockService ? (MockService) mockService : null;
	}

	public GenericMockService getGenericMockService() {
		return mockService instanceof GenericMockService ? (GenericMockService) mockService : null;
	}

	public ModelItem getModelItem() {
		return mockService;
	}

	public WsdlTestRunContext getTestRunContext() {
		return testRunContext;
	}

	public ModelItem getMockResponse() {
		return mockResponse;
	}

	public void setMockResponse(ModelItem mockResponse) {
		this.mockResponse = mockResponse;
	}

	public Object getProperty(String name) {
		// containsKey is used rather than a null check, so a name stored locally with a null value
		// hides the test context's value for that name.
		if (properties.containsKey(name)) {
			return properties.get(name);
		}
		return testRunContext == null ? null : testRunContext.getProperty(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name) || (testRunContext != null && testRunContext.hasProperty(name));
	}

	/**
	 * Removes only the local entry; a name the test context also holds stays readable through
	 * getProperty.
	 */
	public Object removeProperty(String name) {
		return properties.remove(name);
	}

	/**
	 * Names known only to the test context are not listed.
	 */
	public String[] getPropertyNames() {
		return properties.keySet().toArray(new String[0]);
	}

	public Object get(String name) {
		return getProperty(name);
	}

	public Object put(String name, Object value) {
		// Returns the previous local value, never one from the test context.
		return properties.put(name, value);
	}

	public void putAll(Map<String, ?> values) {
		properties.putAll(values);
	}

	public void clear() {
		properties.clear();
	}

	public Map<String, Object> getProperties() {
		// Returns the live map, so changes made through it change this context.
		return properties;
	}

	@Override
	public String toString() {
		return properties.toString();
	}
}
