/*
 * REST mock service whose virt data sources are built from its config on first use and then
 * reused.
 */
package com.eviware.soapui.ready.virt.rest;

import com.eviware.soapui.config.RESTMockServiceConfig;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.mock.HttpMockDispatcher;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.ready.virt.datasource.VirtDataSources;
import com.eviware.soapui.ready.virt.datasource.impl.VirtDataSourcesImpl;

/**
 * REST mock service of a project that can run as a virt.
 */
public class RESTMockServicePro extends RestMockService implements SvpMockService<RestMockAction, HttpMockDispatcher> {

    private VirtDataSources dataSources;

    public RESTMockServicePro(WsdlProject project, RESTMockServiceConfig config) {
        super(project, config);
    }

    @Override
    public synchronized VirtDataSources getDataSources() {
        // Because the method is synchronized, concurrent first calls build only one instance.
        // Config changes made after that are not read again.
        if (dataSources == null) {
            dataSources = new VirtDataSourcesImpl(this);
        }
        return dataSources;
    }
}
