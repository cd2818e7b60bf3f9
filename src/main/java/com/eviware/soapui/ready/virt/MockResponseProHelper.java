package com.eviware.soapui.ready.virt;

import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.ready.virt.datasource.VirtDataSource;
import com.eviware.soapui.ready.virt.mock.CustomMockResponse;
import com.eviware.soapui.support.types.StringToStringMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ties a response to the data source it names: each column of the data source becomes a response
 * property "${column}", and each answer takes the next row's values into the request context, so
 * those properties and the body expand to them.
 */
public class MockResponseProHelper {

    private static final Logger log = LoggerFactory.getLogger(MockResponseProHelper.class);

    private final CustomMockResponse mockResponse;
    /**
     * Column name to the name of the response property made for it.
     */
    private final Map<String, String> dataSourceProperties = new HashMap<>();

    public MockResponseProHelper(CustomMockResponse mockResponse) {
        this.mockResponse = mockResponse;
    }

    /**
     * The data source the response names, or null when it names none or one the service lacks.
     */
    public VirtDataSource getVirtDataSource() {
        String name = mockResponse.getDataSourceName();
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        return mockResponse.getMockOperation().getMockService().getDataSources().getVirtDataSource(name);
    }

    public Map<String, String> getDataSourceProperties() {
        return dataSourceProperties;
    }

    public void addNewDataSourceProperties(XmlBeansPropertiesTestPropertyHolder propertyHolder, CustomMockResponse response) {
        VirtDataSource dataSource = getVirtDataSource();
        if (dataSource == null) {
            return;
        }
        try {
            for (String column : dataSource.getColumnNames()) {
                if (!propertyHolder.hasProperty(column)) {
                    propertyHolder.addProperty(column).setValue("${" + column + "}");
                }
                dataSourceProperties.put(column, column);
            }
        } catch (IOException e) {
            log.warn("Could not read the columns of data source {} for response {}", dataSource.getName(), response.getName(), e);
        }
    }

    public void removeOldDataSourceProperties(XmlBeansPropertiesTestPropertyHolder propertyHolder, CustomMockResponse response) {
        for (String propertyName : dataSourceProperties.values()) {
            propertyHolder.removeProperty(propertyName);
        }
        dataSourceProperties.clear();
    }

    /**
     * The next row of the response's data source; empty when it has none.
     */
    public StringToStringMap nextRowInDataSource(MockRunContext context) {
        VirtDataSource dataSource = getVirtDataSource();
        return dataSource == null ? new StringToStringMap() : dataSource.nextRow();
    }
}
