package com.eviware.soapui.ready.virt.datasource.impl;

import com.eviware.soapui.ready.virt.datasource.VirtDataSource;
import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when a running virt's data source has gone through all its rows once more.
 */
public class DataSourceUpdatedMessage implements ReadyApiMessage {

    private final VirtDataSource dataSource;
    private final DataSourceStatus dataSourceStatus;

    public DataSourceUpdatedMessage(VirtDataSource dataSource, DataSourceStatus dataSourceStatus) {
        this.dataSource = dataSource;
        this.dataSourceStatus = dataSourceStatus;
    }

    public VirtDataSource getDataSource() {
        return dataSource;
    }

    public DataSourceStatus getDataSourceStatus() {
        return dataSourceStatus;
    }
}
