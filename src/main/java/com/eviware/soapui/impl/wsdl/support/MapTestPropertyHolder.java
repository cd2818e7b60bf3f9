/*
 * Holds properties as MapTestProperty objects in a list, so their order is insertion order and
 * index operations use list positions. Every lookup by name scans the list with equals. Each
 * change updates the list and then fires the matching event inherited from
 * AbstractTestPropertyHolder, while value changes fire from the property itself. getProperties and
 * getPropertyList build new collections on each call.
 */
package com.eviware.soapui.impl.wsdl.support;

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
 * Properties kept in memory only, in the order they were added.
 */
public class MapTestPropertyHolder extends AbstractTestPropertyHolder implements MutableTestPropertyHolder {
	private final ModelItem modelItem;
	private final List<MapTestProperty> properties = new ArrayList<>();

	public MapTestPropertyHolder(ModelItem modelItem) {
		this.modelItem = modelItem;
	}

	public String[] getPropertyNames() {
		String[] names = new String[properties.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = properties.get(i).name;
		}
		return names;
	}

	/**
	 * A linear scan; when two properties share a name, the earlier one is returned.
	 */
	public TestProperty getProperty(String name) {
		for (MapTestProperty property : properties) {
			if (property.name.equals(name)) {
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
	 * An unknown name is first added, which fires propertyAdded with value "", and then set, which
	 * fires a value change from "" to the new value.
	 */
	public void setPropertyValue(String name, String value) {
		TestProperty property = getProperty(name);
		if (property == null) {
			property = addProperty(name);
		}
		property.setValue(value);
	}

	/**
	 * The LinkedHashMap keeps list order; if two properties share a name, the later one replaces
	 * the earlier in the map.
	 */
	public Map<String, TestProperty> getProperties() {
		Map<String, TestProperty> result = new LinkedHashMap<>();
		for (MapTestProperty property : properties) {
			result.put(property.name, property);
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

	/**
	 * An index outside 0 to size-1 throws IndexOutOfBoundsException from the list.
	 */
	public TestProperty getPropertyAt(int index) {
		return properties.get(index);
	}

	public String getPropertiesLabel() {
		return "Test Properties";
	}

	/**
	 * Names are not checked: adding an existing name appends a second property, and lookups by
	 * name keep finding the first.
	 */
	public TestProperty addProperty(String name) {
		MapTestProperty property = new MapTestProperty(name);
		properties.add(property);
		firePropertyAdded(name);
		return property;
	}

	/**
	 * Returns the removed property, or null when none has that name; the event fires only when a
	 * property was actually removed.
	 */
	public TestProperty removeProperty(String propertyName) {
		MapTestProperty property = (MapTestProperty) getProperty(propertyName);
		if (property != null) {
			properties.remove(property);
			firePropertyRemoved(propertyName);
		}
		return property;
	}

	/**
	 * Refuses when name is missing or newName is already taken. Renaming "a" to "a" therefore
	 * returns false, because "a" exists.
	 */
	public boolean renameProperty(String name, String newName) {
		MapTestProperty property = (MapTestProperty) getProperty(name);
		if (property == null || hasProperty(newName)) {
			return false;
		}
		property.name = newName;
		firePropertyRenamed(name, newName);
		return true;
	}

	/**
	 * An unknown name or a target outside 0 to size-1 does nothing. The property is removed before
	 * it is inserted, so targetIndex is its final position: moving "c" in [a, b, c] to 0 gives [c,
	 * a, b] and fires (c, 2, 0).
	 */
	public void moveProperty(String propertyName, int targetIndex) {
		MapTestProperty property = (MapTestProperty) getProperty(propertyName);
		if (property == null || targetIndex < 0 || targetIndex >= properties.size()) {
			return;
		}
		int index = properties.indexOf(property);
		properties.remove(index);
		properties.add(targetIndex, property);
		firePropertyMoved(propertyName, index, targetIndex);
	}

	/**
	 * An inner class, so it can reach the holder's modelItem and fire methods.
	 */
	private class MapTestProperty implements com.eviware.soapui.model.testsuite.RenameableTestProperty {
		private String name;
		/**
		 * Starts as "", so a new property reads as empty rather than null.
		 */
		private String value = "";

		MapTestProperty(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return null;
		}

		public String getValue() {
			return value;
		}

		public String getDefaultValue() {
			return null;
		}

		public void setValue(String value) {
			String old = this.value;
			this.value = value;
			// Fires even when the new value equals the old one.
			firePropertyValueChanged(name, old, value);
		}

		public boolean isReadOnly() {
			return false;
		}

		/**
		 * Always reports the XML string type, matching getDataType and getSchemaType.
		 */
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
