package com.eviware.soapui.ready.virt.datasource;

import java.util.List;

/**
 * The data sources of one mock service, by name.
 */
public interface VirtDataSources {

    List<String> getVirtDataSourceNames();

    /**
     * Null when the mock service has no data source of that name.
     */
    VirtDataSource getVirtDataSource(String name);
}
