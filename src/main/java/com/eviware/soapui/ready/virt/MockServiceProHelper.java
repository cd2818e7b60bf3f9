package com.eviware.soapui.ready.virt;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.ready.virt.datasource.VirtDataSource;
import com.eviware.soapui.ready.virt.datasource.VirtDataSources;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the data sources of a mock service when its virt starts and closes them when it stops.
 */
public class MockServiceProHelper {

    private static final Logger log = LoggerFactory.getLogger(MockServiceProHelper.class);

    private final SvpMockService<?, ?> mockService;

    public MockServiceProHelper(SvpMockService<?, ?> mockService) {
        this.mockService = mockService;
    }

    /**
     * Reads every data source afresh; a file that cannot be read stops the start.
     */
    public void prepareDataSources(WsdlMockRunContext runContext, MockRunner runner) throws IOException {
        VirtDataSources dataSources = mockService.getDataSources();
        for (String name : dataSources.getVirtDataSourceNames()) {
            VirtDataSource dataSource = dataSources.getVirtDataSource(name);
            dataSource.open();
            log.debug("Data source {} of {} opened", name, mockService.getName());
        }
    }

    public void finishDataSources(WsdlMockRunContext runContext, MockRunner runner) {
        VirtDataSources dataSources = mockService.getDataSources();
        for (String name : dataSources.getVirtDataSourceNames()) {
            dataSources.getVirtDataSource(name).close();
        }
    }
}
