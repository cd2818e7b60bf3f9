package com.eviware.soapui.ready.virt.datasource;

/**
 * A mock service that is told when one of its data sources comes or goes.
 */
public interface VirtDataSourcesContainer {

    void notifyDataSourceAdded(VirtDataSource dataSource);

    void notifyDataSourceRemoved(VirtDataSource dataSource);
}
