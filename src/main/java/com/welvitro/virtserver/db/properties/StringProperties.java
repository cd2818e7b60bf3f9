/*
 * Keeps a process-wide cache of name/value string properties backed by a database table through
 * StringPropertiesService. initialize must run before any other instance call: it builds the
 * service and loads every stored row into propertiesMap, keyed by name. Reads are served only from
 * the map. setProperty writes to the database first and then to the map, inserting for a name it
 * has not seen and updating otherwise. The public accessors are synchronized on the single
 * instance.
 */
package com.welvitro.virtserver.db.properties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringProperties {
    private static StringProperties instance = null;
    private StringPropertiesService stringPropertiesService;
    private Map<String, StringPropertiesEntry> propertiesMap;

    private StringProperties() {
    }

    public static StringProperties getInstance() {
        if (instance == null) {
            instance = new StringProperties();
        }
        return instance;
    }

    // Loads all stored properties into the in-memory cache.
    private void initializeData() {
        propertiesMap = new HashMap<>();

        List<StringPropertiesEntry> propertiesList = stringPropertiesService.getProperties();

        // A later row with the same name replaces an earlier one in the map.
        for(StringPropertiesEntry propertyEntry : propertiesList) {
            propertiesMap.put(propertyEntry.getName(), propertyEntry);
        }
    }

    public void initialize(String url, String userName, String password) {
        stringPropertiesService = new StringPropertiesService();
        stringPropertiesService.initialize(url, userName, password);

        initializeData();
    }

    public synchronized boolean exist(String name) {
        boolean result = propertiesMap.containsKey(name);
        return result;
    }

    public synchronized void setProperty(String name, String value) {
        // Whether to insert or update is decided from the cache alone, so this depends on
        // initialize having loaded the existing rows.
        if (!propertiesMap.containsKey(name)) {
            long id = stringPropertiesService.addProperty(name, value);
            StringPropertiesEntry propertyEntry = new StringPropertiesEntry(id, name, value);
            propertiesMap.put(name, propertyEntry);
            return;
        }

        stringPropertiesService.updateProperty(name, value);
        StringPropertiesEntry propertyEntry = propertiesMap.get(name);
        propertyEntry.setValue(value);
    }

    public synchronized String getProperty(String name, String defaultValue) {
        // Only the cache is consulted, so a row that exists in the table but was not loaded still
        // yields defaultValue.
        if (!propertiesMap.containsKey(name)) {
            return defaultValue;
        }

        StringPropertiesEntry propertiesEntry = propertiesMap.get(name);
        String result = propertiesEntry.getValue();
        return result;
    }
}
