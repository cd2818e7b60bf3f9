package com.eviware.soapui.impl.wsdl.teststeps.datasink;

import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSinkTestStep;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansion;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.xml.XmlObjectConfigurationBuilder;
import com.eviware.soapui.support.xml.XmlObjectConfigurationReader;

import java.util.List;

import javax.swing.JComponent;

import org.apache.xmlbeans.XmlObject;

/**
 * Where a Data Sink step writes its property values: prepared once per test case run, given one
 * row of values each time the step runs, finished when the run ends. Its settings are kept in the
 * step's configuration element.
 */
public abstract class AbstractDataSink {
    private final String type;
    private final String description;
    private WsdlDataSinkTestStep dataSinkStep;

    protected AbstractDataSink(String type, String description) {
        this.type = type;
        this.description = description;
    }

    /**
     * Attaches the sink to its step and reads its settings.
     */
    public void init(WsdlDataSinkTestStep dataSinkStep, XmlObject configuration) {
        this.dataSinkStep = dataSinkStep;
        load(new XmlObjectConfigurationReader(configuration));
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public WsdlDataSinkTestStep getDataSinkStep() {
        return dataSinkStep;
    }

    /**
     * Writes the sink's settings into its step's configuration element.
     */
    protected void saveConfig() {
        XmlObjectConfigurationBuilder builder = new XmlObjectConfigurationBuilder();
        save(builder);
        dataSinkStep.setDataSinkConfiguration(builder.finish());
    }

    protected abstract void load(XmlObjectConfigurationReader reader);

    protected abstract void save(XmlObjectConfigurationBuilder builder);

    /**
     * The settings editor shown in the step's editor.
     */
    public abstract JComponent getComponent();

    public void prepare(TestCaseRunner runner, TestCaseRunContext context) throws Exception {
    }

    /**
     * Writes one row: the step's property values by name, expanded. False when the row was not
     * written.
     */
    public abstract boolean save(TestCaseRunner runner, TestCaseRunContext context, StringToStringMap values) throws Exception;

    public void finish(TestCaseRunner runner, TestCaseRunContext context) {
    }

    public PropertyExpansion[] getPropertyExpansions() {
        return new PropertyExpansion[0];
    }

    /**
     * Adds the files outside the project the sink writes to.
     */
    public void addExternalDependency(List<ExternalDependency> dependencies) {
    }

    public void release() {
    }
}
