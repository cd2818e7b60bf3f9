/*
 * Presents a set of extra string settings as a mutable test property holder, labelled as
 * additional JNDI properties, storing them all as one XML-encoded value inside a single property
 * of another holder. The constructor parses that value into a map, and each mutating call writes
 * the whole map back through saveToConfig. Property views are small InternalTestProperty objects
 * that read and write through the map, so they always show current values; getProperty caches
 * views in propertyMap, while the list and index methods build fresh ones. toProperties copies the
 * entries into a java.util.Properties.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.wsdl.MutableTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.support.AbstractTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.support.types.StringToStringMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;
import org.apache.xmlbeans.SchemaType;

class ExtraPropertiesHolder extends AbstractTestPropertyHolder implements MutableTestPropertyHolder {

    /**
     * The only store of values; serialized back into propertyHolder under propertyName after every
     * change.
     */
    private StringToStringMap properties;
    private ModelItem modelItem;
    private final XmlBeansPropertiesTestPropertyHolder propertyHolder;
    private final String propertyName;
    /**
     * Cache of views handed out by getProperty, kept in step with the map on remove and rename.
     */
    private Map<String, TestProperty> propertyMap = new HashMap<>();

    ExtraPropertiesHolder(ModelItem jmsMockOperation, XmlBeansPropertiesTestPropertyHolder propertyHolder, String propertyName) {
        this.modelItem = jmsMockOperation;
        this.propertyHolder = propertyHolder;
        this.propertyName = propertyName;
        String extraPropertiesString = propertyHolder.getPropertyValue(propertyName);
        // A blank or missing stored value yields an empty map instead of being parsed.
        this.properties = StringUtils.isNotBlank(extraPropertiesString) ? StringToStringMap.fromXml(extraPropertiesString) : new StringToStringMap();
    }

    @Override
    public String[] getPropertyNames() {
        Set<String> propertyNames = properties.keySet();
        // Order follows the map's key set; getPropertyAt indexes into this same array, so its
        // indexes are only as stable as that order.
        return propertyNames.toArray(new String[propertyNames.size()]);
    }

    @Override
    public void setPropertyValue(String name, String value) {
        this.properties.put(name, value);
        // Persists the whole map right away; InternalTestProperty.setValue also saves through this
        // method.
        saveToConfig();
    }

    @Override
    public String getPropertyValue(String name) {
        return this.properties.get(name);
    }

    @Override
    public TestProperty getProperty(String name) {
        if (this.properties.keySet().contains(name)) {
            // Repeated lookups of one name return the same cached view; names not in the map give
            // null.
            return this.propertyMap.computeIfAbsent(name, s -> new InternalTestProperty(s));
        }
        return null;
    }

    @Override
    public Map<String, TestProperty> getProperties() {
        // Builds fresh views on each call instead of using the cache; since views read through to
        // the map, their values are still current.
        Map<String, TestProperty> returnValue = new HashMap<>();
        for (String s : getPropertyNames()) {
            returnValue.put(s, new InternalTestProperty(s));
        }
        return returnValue;
    }

    @Override
    public boolean hasProperty(String name) {
        return this.properties.keySet().contains(name);
    }

    @Override
    public ModelItem getModelItem() {
        return this.modelItem;
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public List<TestProperty> getPropertyList() {
        return this.properties.keySet().stream().map(s -> new InternalTestProperty(s)).collect(Collectors.toList());
    }

    @Override
    public TestProperty getPropertyAt(int index) {
        // An index outside the key count throws ArrayIndexOutOfBoundsException from the array
        // access.
        return new InternalTestProperty(getPropertyNames()[index]);
    }

    @Override
    public String getPropertiesLabel() {
        return "Additional JNDI Properties";
    }

    private void saveToConfig() {
        this.propertyHolder.setPropertyValue(this.propertyName, this.properties.toXml());
    }

    @Override
    public TestProperty addProperty(String name) {
        // A new property starts with an empty value; listeners are notified before the map is
        // persisted.
        this.properties.put(name, "");
        firePropertyAdded(name);
        saveToConfig();
        return new InternalTestProperty(name);
    }

    @Override
    public TestProperty removeProperty(String propertyName) {
        // Drops the name from both the map and the view cache, and always returns null rather than
        // the removed property.
        this.properties.remove(propertyName);
        this.propertyMap.remove(propertyName);
        firePropertyRemoved(propertyName);
        saveToConfig();
        return null;
    }

    @Override
    public boolean renameProperty(String name, String newName) {
        // Moves the value to the new key, replacing any entry already stored under newName, and
        // swaps the cached view for one bound to the new name.
        String value = this.properties.get(name);
        this.properties.remove(name);
        this.properties.put(newName, value);
        this.propertyMap.remove(name);
        this.propertyMap.put(newName, new InternalTestProperty(newName));
        firePropertyRenamed(name, newName);
        saveToConfig();
        return true;
    }

    @Override
    public void moveProperty(String propertyName, int targetIndex) {

    }

    /**
     * Holds only a name: every read and write goes through the outer map, so a view whose name has
     * been removed returns null from getValue.
     */
    private class InternalTestProperty implements TestProperty {
        private final String name;

        InternalTestProperty(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getValue() {
            return properties.get(name);
        }

        @Override
        public String getDefaultValue() {
            return null;
        }

        @Override
        public void setValue(String value) {
            // Goes through the outer setPropertyValue so the change is saved to config.
            setPropertyValue(name, value);
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }

        @Override
        public QName getType() {
            return null;
        }

        @Override
        public String getDataType() {
            return null;
        }

        @Override
        public ModelItem getModelItem() {
            return modelItem;
        }

        @Override
        public boolean isRequestPart() {
            return false;
        }

        @Override
        public SchemaType getSchemaType() {
            return null;
        }

    }

    /**
     * Copies the current entries; later changes to the holder are not reflected in the returned
     * object.
     */
    Properties toProperties() {
        Properties returnValue = new Properties();
        returnValue.putAll(this.properties);
        return returnValue;
    }
}
