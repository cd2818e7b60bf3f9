/*
 * Holds a mock service's data sources in a name-keyed map. The map is filled once in the
 * constructor from the service config, and its insertion order sets the order of names and of
 * saving. Every method synchronizes on this object and hands out list copies, so callers can
 * iterate without the lock. The VirtDataSource objects themselves are shared, not copied.
 * saveConfig writes the map back into the same config object.
 */
package com.eviware.soapui.ready.virt.datasource.impl;

import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.config.VirtDataSourceConfig;
import com.eviware.soapui.impl.support.AbstractMockService;
import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.ready.virt.datasource.VirtDataSource;
import com.eviware.soapui.ready.virt.datasource.VirtDataSources;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data sources a mock service keeps in its project config (virtDataSource elements), read when
 * the service is loaded and written back when the project is saved.
 */
public class VirtDataSourcesImpl implements VirtDataSources {

    private final AbstractMockService<?, ? extends GenericMockServiceConfig, ?> mockService;
    private final Map<String, VirtDataSource> dataSources = new LinkedHashMap<>();

    public VirtDataSourcesImpl(AbstractMockService<?, ? extends GenericMockServiceConfig, ?> mockService) {
        this.mockService = mockService;
        for (VirtDataSourceConfig config : mockService.getConfig().getVirtDataSourceList()) {
            // If two config entries share a name, the later one replaces the earlier value but
            // keeps the first one's position. Only one of them is saved again.
            dataSources.put(config.getName(), new VirtDataSource(config.getName(),
                    new FileDataSource(config.getFile(), config.getSeparator())));
        }
    }

    @Override
    public synchronized List<String> getVirtDataSourceNames() {
        return new ArrayList<>(dataSources.keySet());
    }

    @Override
    public synchronized VirtDataSource getVirtDataSource(String name) {
        return dataSources.get(name);
    }

    public synchronized List<VirtDataSource> getVirtDataSources() {
        return new ArrayList<>(dataSources.values());
    }

    public synchronized void addExternalDependencies(List<ExternalDependency> dependencies) {
        for (VirtDataSource dataSource : dataSources.values()) {
            // Each data source adds one dependency for its file.
            dataSource.getDataSource().addExternalDependencies(dependencies);
        }
    }

    /**
     * Replaces the virtDataSource elements of the service config with the data sources held here.
     */
    public synchronized void saveConfig() {
        GenericMockServiceConfig config = mockService.getConfig();
        // Removing from the last index down keeps the remaining indices stable; counting upward
        // would shift elements and skip every second one.
        for (int i = config.sizeOfVirtDataSourceArray() - 1; i >= 0; i--) {
            config.removeVirtDataSource(i);
        }
        for (VirtDataSource dataSource : dataSources.values()) {
            VirtDataSourceConfig dataSourceConfig = config.addNewVirtDataSource();
            dataSourceConfig.setName(dataSource.getName());
            dataSourceConfig.setFile(dataSource.getDataSource().getFile());
            // The stored separator is already defaulted, so a null or empty separator in config is
            // saved back as a comma.
            dataSourceConfig.setSeparator(dataSource.getDataSource().getSeparator());
        }
    }
}
