/*
 * Extends the SOAP mock service so that each operation built from configuration is a
 * WsdlMockOperationPro, and gives the service one set of data sources that is created on first
 * request and then reused.
 */
package com.eviware.soapui.ready.virt.wsdl;

import com.eviware.soapui.config.MockOperationConfig;
import com.eviware.soapui.config.MockServiceConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.model.mock.HttpMockDispatcher;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.ready.virt.datasource.VirtDataSources;
import com.eviware.soapui.ready.virt.datasource.impl.VirtDataSourcesImpl;

/**
 * SOAP mock service of a project that can run as a virt. Its operations are WsdlMockOperationPro.
 */
public class WsdlMockServicePro extends WsdlMockService implements SvpMockService<WsdlMockOperation, HttpMockDispatcher> {

    /**
     * Null until getDataSources first runs; after that it holds the one instance handed to every
     * caller.
     */
    private VirtDataSources dataSources;

    public WsdlMockServicePro(WsdlProject project, MockServiceConfig config) {
        super(project, config);
    }

    /**
     * Factory hook overridden so that operations created through it are WsdlMockOperationPro
     * instances bound to this service.
     */
    @Override
    protected WsdlMockOperation createMockOperation(MockOperationConfig operationConfig) {
        return new WsdlMockOperationPro(this, operationConfig);
    }

    /**
     * Synchronized so that two first calls at once cannot each build a data source set; the null
     * check and the assignment run under the same lock.
     */
    @Override
    public synchronized VirtDataSources getDataSources() {
        if (dataSources == null) {
            dataSources = new VirtDataSourcesImpl(this);
        }
        return dataSources;
    }
}
