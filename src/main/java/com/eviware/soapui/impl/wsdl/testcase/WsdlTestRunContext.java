package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.model.ModelItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Property context of a test run (or of a single step run outside a test case): a name to value
 * map tied to the model item that runs.
 */
public class WsdlTestRunContext implements com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext,
		com.eviware.soapui.model.iface.SubmitContext {
	private final ModelItem modelItem;
	private final Map<String, Object> properties = new LinkedHashMap<>();

	public WsdlTestRunContext(ModelItem modelItem) {
		this.modelItem = modelItem;
	}

	public ModelItem getModelItem() {
		return modelItem;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public Object removeProperty(String name) {
		return properties.remove(name);
	}

	public String[] getPropertyNames() {
		return properties.keySet().toArray(new String[0]);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
