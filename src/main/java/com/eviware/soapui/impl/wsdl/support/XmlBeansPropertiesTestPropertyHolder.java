/*
 * Keeps test properties as name/value elements of a properties config, with wrappers that read and
 * write each element directly, so values live only in the config. The wrapper list and the
 * config's property elements stay aligned by index: additions go to the end of both, and removals
 * and moves change both at the same position. Events are fired through the base class after the
 * config is updated. After the config is replaced, resetPropertiesConfig must run so the wrappers
 * are rebound.
 */
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.impl.wsdl.MutableTestPropertyHolder;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlString;

/**
 * Properties kept as name/value elements of a properties config element. The list order is the
 * config order; names are looked up ignoring nothing (exact match).
 */
public class XmlBeansPropertiesTestPropertyHolder extends AbstractTestPropertyHolder implements MutableTestPropertyHolder {
	private final ModelItem modelItem;
	private PropertiesTypeConfig config;
	/**
	 * Index i wraps the config's i-th property element; removeProperty and moveProperty drop the
	 * config entry at the same index.
	 */
	private final List<PropertyConfigTestProperty> properties = new ArrayList<>();
	private String propertiesLabel = "Test Properties";

	public XmlBeansPropertiesTestPropertyHolder(ModelItem modelItem, PropertiesTypeConfig config) {
		this.modelItem = modelItem;
		resetPropertiesConfig(config);
	}

	/**
	 * Rebuilds the wrappers from scratch and fires no events; wrappers handed out before stay
	 * bound to their old elements.
	 */
	public void resetPropertiesConfig(PropertiesTypeConfig config) {
		this.config = config;
		properties.clear();
		for (PropertyConfig propertyConfig : config.getPropertyList()) {
			properties.add(new PropertyConfigTestProperty(propertyConfig));
		}
	}

	/**
	 * Replaces the properties with copies of those of the given config (none when it is null),
	 * keeping this holder's own config document.
	 */
	public void updatePropertiesConfig(PropertiesTypeConfig newConfig) {
		config.setPropertyArray(newConfig == null ? new PropertyConfig[0] : newConfig.getPropertyArray());
		// Rebinds the wrappers, since the property elements were replaced.
		resetPropertiesConfig(config);
	}

	public PropertiesTypeConfig getConfig() {
		return config;
	}

	public String[] getPropertyNames() {
		String[] names = new String[properties.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = properties.get(i).getName();
		}
		return names;
	}

	/**
	 * A linear, case-sensitive search; if the config holds two properties with one name, the first
	 * wins.
	 */
	public TestProperty getProperty(String name) {
		for (PropertyConfigTestProperty property : properties) {
			if (property.getName().equals(name)) {
				return property;
			}
		}
		return null;
	}

	public String getPropertyValue(String name) {
		TestProperty property = getProperty(name);
		return property == null ? null : property.getValue();
	}

	/**
	 * An unknown name is first added with an empty value, so setting x to 1 on an empty holder
	 * fires an add and then a change from empty to 1.
	 */
	public void setPropertyValue(String name, String value) {
		TestProperty property = getProperty(name);
		if (property == null) {
			property = addProperty(name);
		}
		property.setValue(value);
	}

	/**
	 * With duplicate names, the later property replaces the earlier one under the key, keeping the
	 * first position, so the map can hold fewer entries than getPropertyCount.
	 */
	public Map<String, TestProperty> getProperties() {
		Map<String, TestProperty> result = new LinkedHashMap<>();
		for (PropertyConfigTestProperty property : properties) {
			result.put(property.getName(), property);
		}
		return result;
	}

	public boolean hasProperty(String name) {
		return getProperty(name) != null;
	}

	public ModelItem getModelItem() {
		return modelItem;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public List<TestProperty> getPropertyList() {
		return new ArrayList<>(properties);
	}

	public TestProperty getPropertyAt(int index) {
		return properties.get(index);
	}

	public String getPropertiesLabel() {
		return propertiesLabel;
	}

	public void setPropertiesLabel(String propertiesLabel) {
		this.propertiesLabel = propertiesLabel;
	}

	/**
	 * There is no check for an existing name; the new element goes last in both the config and the
	 * list to keep them aligned.
	 */
	public TestProperty addProperty(String name) {
		PropertyConfig propertyConfig = config.addNewProperty();
		propertyConfig.setName(name);
		propertyConfig.setValue("");
		PropertyConfigTestProperty property = new PropertyConfigTestProperty(propertyConfig);
		properties.add(property);
		firePropertyAdded(name);
		return property;
	}

	public TestProperty removeProperty(String propertyName) {
		for (int i = 0; i < properties.size(); i++) {
			PropertyConfigTestProperty property = properties.get(i);
			if (property.getName().equals(propertyName)) {
				properties.remove(i);
				config.removeProperty(i);
				firePropertyRemoved(propertyName);
				return property;
			}
		}
		return null;
	}

	public boolean renameProperty(String name, String newName) {
		PropertyConfigTestProperty property = (PropertyConfigTestProperty) getProperty(name);
		// Renaming also fails when newName equals name, since that name exists; the property keeps
		// its place.
		if (property == null || hasProperty(newName)) {
			return false;
		}
		property.config.setName(newName);
		firePropertyRenamed(name, newName);
		return true;
	}

	/**
	 * Moves the property to the target position, in the list and in the config.
	 */
	public void moveProperty(String propertyName, int targetIndex) {
		PropertyConfigTestProperty property = (PropertyConfigTestProperty) getProperty(propertyName);
		if (property == null) {
			return;
		}
		int index = properties.indexOf(property);
		// A target equal to the current index, or outside 0 to size-1, is ignored; the range is
		// checked before the removal.
		if (index == targetIndex || targetIndex < 0 || targetIndex >= properties.size()) {
			return;
		}
		// The value is read before removal, because the wrapper reads it from the element about to
		// go.
		String value = property.getValue();
		properties.remove(index);
		config.removeProperty(index);
		// The element is inserted into the shortened config: with a,b,c, moving a to 2 gives
		// b,c,a, and moving c to 0 gives c,a,b.
		PropertyConfig moved = config.insertNewProperty(targetIndex);
		moved.setName(propertyName);
		moved.setValue(value);
		// A new wrapper replaces the old one, which stays bound to the removed element.
		PropertyConfigTestProperty movedProperty = new PropertyConfigTestProperty(moved);
		properties.add(targetIndex, movedProperty);
		firePropertyMoved(propertyName, index, targetIndex);
	}

	private class PropertyConfigTestProperty implements com.eviware.soapui.model.testsuite.RenameableTestProperty {
		private final PropertyConfig config;

		PropertyConfigTestProperty(PropertyConfig config) {
			this.config = config;
		}

		public String getName() {
			return config.getName();
		}

		public String getDescription() {
			return null;
		}

		public String getValue() {
			return config.getValue();
		}

		public String getDefaultValue() {
			return null;
		}

		public void setValue(String value) {
			String old = getValue();
			// The event carries the old value read before the write, and it fires even when the
			// value is unchanged.
			config.setValue(value);
			firePropertyValueChanged(getName(), old, value);
		}

		public boolean isReadOnly() {
			return false;
		}

		public QName getType() {
			return XmlString.type.getName();
		}

		public String getDataType() {
			return "string";
		}

		public ModelItem getModelItem() {
			return modelItem;
		}

		public boolean isRequestPart() {
			return false;
		}

		public SchemaType getSchemaType() {
			return XmlString.type;
		}
	}
}
