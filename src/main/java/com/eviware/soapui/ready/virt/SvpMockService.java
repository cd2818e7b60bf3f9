package com.eviware.soapui.ready.virt;

import com.eviware.soapui.model.mock.GenericMockDispatcher;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.ready.virt.datasource.VirtDataSources;

/**
 * A mock service of a project that can run as a virt: SOAP, REST, JMS, JDBC and TCP. Adds its four
 * editable scripts (start, stop, on request, after request) and its data sources.
 */
public interface SvpMockService<MockOp extends MockOperation, Dispatcher extends GenericMockDispatcher>
        extends GenericMockService<MockOp, Dispatcher> {

    String getStartScript();

    void setStartScript(String script);

    String getStopScript();

    void setStopScript(String script);

    String getOnRequestScript();

    void setOnRequestScript(String script);

    String getAfterRequestScript();

    void setAfterRequestScript(String script);

    VirtDataSources getDataSources();
}
