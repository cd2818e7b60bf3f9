package com.eviware.soapui.impl.wsdl.teststeps.datasource;

import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.support.xml.XmlObjectConfigurationReader;

import org.apache.xmlbeans.XmlObject;

/**
 * Where a Data Source step reads its rows from: opened once per test case run, asked for one row
 * at a time (the values of the step's properties, in property order), closed when the run ends.
 * Its settings are kept in the step's configuration element.
 */
public abstract class AbstractDataSource {
    private final String type;

    protected AbstractDataSource(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void init(XmlObject configuration) {
        load(new XmlObjectConfigurationReader(configuration));
    }

    protected abstract void load(XmlObjectConfigurationReader reader);

    public abstract void prepare(TestCaseRunner runner, TestCaseRunContext context) throws Exception;

    /**
     * The values of the next row; null when there are no more rows.
     */
    public abstract String[] getNextRow(TestCaseRunner runner, TestCaseRunContext context) throws Exception;

    public abstract void finish(TestCaseRunner runner, TestCaseRunContext context);
}
