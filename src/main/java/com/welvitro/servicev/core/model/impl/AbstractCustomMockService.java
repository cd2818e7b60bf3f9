/*
 * Base class for custom virtual services that keep their operations, properties and data sources
 * in one CustomMockServiceConfig. The constructor fills in any missing id and property sections,
 * rebuilds one operation per stored custom operation config through the subclass hook
 * buildCustomMockOperation, then creates the helper and data-source container, binds the property
 * holders and registers with the event bus. At run time the helper prepares data sources before
 * the start script and finishes them before the stop script, and beforeSave writes data-source
 * config back. Typed property helpers store ints and booleans as strings, creating a property on
 * its first write.
 */
package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.config.CustomMockServiceConfig;
import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.impl.support.AbstractMockService;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.Licensed;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.GenericMockDispatcher;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunListener;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.ready.virt.MockServiceProHelper;
import com.eviware.soapui.ready.virt.datasource.VirtDataSource;
import com.eviware.soapui.ready.virt.datasource.VirtDataSources;
import com.eviware.soapui.ready.virt.datasource.VirtDataSourcesContainer;
import com.eviware.soapui.ready.virt.datasource.impl.VirtDataSourcesImpl;
import com.eviware.soapui.ready.virt.mock.CustomMockOperation;
import com.eviware.soapui.ready.virt.mock.CustomMockService;
import com.welvitro.ready.core.EventBus;

import java.util.List;

public abstract class AbstractCustomMockService<Dispatcher extends GenericMockDispatcher, MockOp extends CustomMockOperation> extends AbstractMockService<MockOp, CustomMockServiceConfig, Dispatcher>
        implements CustomMockService<MockOp, Dispatcher>, VirtDataSourcesContainer, Licensed {
    /**
     * Created once in the constructor; its dependencies are appended in addExternalDependencies
     * and its config is written back in beforeSave.
     */
    protected final VirtDataSourcesImpl virtDataSources;
    /**
     * Not final so initProperties can rebind an existing holder to the current virtProperties
     * section instead of building a new one.
     */
    protected XmlBeansPropertiesTestPropertyHolder virtPropertyHolder;
    protected final MockServiceProHelper helper;

    /**
     * Order matters: operations are built and added before helper and virtDataSources exist, so
     * buildCustomMockOperation and addMockOperation must not rely on them. Subclass field
     * initializers also have not run yet during this constructor. Registering with the event bus
     * comes last, after every field is set.
     */
    public AbstractCustomMockService(CustomMockServiceConfig config, ModelItem parent, String iconPath) {
        super(config, parent, iconPath);
        // An existing id is kept, so a reloaded service keeps its identity; only a config without
        // one gets a fresh id.
        if (!config.isSetId()) {
            config.setId(ModelSupport.generateModelItemID());
        }

        // Both sections are created when absent so initProperties always has a properties and a
        // virtProperties element to bind to.
        if (!getConfig().isSetProperties()) {
            getConfig().addNewProperties();
        }

        if (!getConfig().isSetVirtProperties()) {
            getConfig().addNewVirtProperties();
        }

        for (CustomOperationConfig opConfig : getConfig().getCustomOperationList()) {
            addMockOperation(buildCustomMockOperation(opConfig));
        }

        helper = new MockServiceProHelper(this);
        virtDataSources = new VirtDataSourcesImpl(this);

        initProperties();

        // Runs after the operations are loaded and virtDataSources is built, so each response's
        // setter sees both when its current data source name is written back through it.
        resetMockResponseDataSourceNames();
        EventBus.getEventBus().register(this);
    }

    private void resetMockResponseDataSourceNames() {
        for (MockOperation<GenericMockRequest, GenericMockResponse> operation : getMockOperationList()) {
            for (GenericMockResponse mockResponse : operation.getMockResponses()) {
                mockResponse.setDataSourceName(mockResponse.getDataSourceName());
            }
        }
    }

    protected abstract MockOp buildCustomMockOperation(CustomOperationConfig config);

    private void initProperties() {
        setPropertiesConfig(getConfig().getProperties());

        if (virtPropertyHolder == null) {
            virtPropertyHolder = new XmlBeansPropertiesTestPropertyHolder(this, getConfig().getVirtProperties());
            virtPropertyHolder.setPropertiesLabel("Virtual Service Properties");
        } else {
            virtPropertyHolder.resetPropertiesConfig(getConfig().getVirtProperties());
        }
    }

    @Override
    public void addExternalDependencies(List<ExternalDependency> dependencies) {
        super.addExternalDependencies(dependencies);
        virtDataSources.addExternalDependencies(dependencies);
    }

    @Override
    public void removeMockOperation(MockOp mockOperation) {
        // The index must be read before super removes the operation, since indexOf would then
        // return -1. The config list and mockOperations are kept parallel by position: with
        // operations [A, B, C], removing B gives ix 1 and drops custom operation config 1.
        int ix = mockOperations.indexOf(mockOperation);
        super.removeMockOperation(mockOperation);
        if (ix != -1) {
            getConfig().removeCustomOperation(ix);
        }
    }

    abstract public MockOp createNewMockOperation(String endpointUrl);

    public String getStringID() {
        return getConfig().getId();
    }

    @Override
    public WsdlProjectPro getProject() {
        // Cast fails with ClassCastException if the parent project is not a WsdlProjectPro.
        return (WsdlProjectPro) super.getProject();
    }

    public GenericMockServiceConfig getMockServiceConfig() {
        // Succeeds only when the config object also implements GenericMockServiceConfig; otherwise
        // it throws ClassCastException.
        return (GenericMockServiceConfig) getConfig();
    }

    public void notifyDataSourceAdded(VirtDataSource dataSource) {
        // Fires "virtDataSource" with no old value and the new source; removal below fires the
        // reverse pair.
        notifyPropertyChanged("virtDataSource", null, dataSource);
    }

    public void notifyDataSourceRemoved(VirtDataSource dataSource) {
        notifyPropertyChanged("virtDataSource", dataSource, null);
    }

    public TestStep getTestStep() {
        return null;
    }

    public MockRunListener[] getMockRunListeners() {
        // Generic listeners are not supported here; JmsMockService keeps its own listener set
        // instead.
        throw new UnsupportedOperationException("getMockRunListeners");
    }

    /**
     * Does nothing by default; subclasses override it to dispatch results.
     */
    public void fireOnMockResult(Object result) {
    }

    @Override
    public void beforeSave() {
        super.beforeSave();
        // Data-source config is saved after the base class has prepared its own config for saving.
        virtDataSources.saveConfig();
    }

    public VirtDataSources getDataSources() {
        return virtDataSources;
    }

    @Override
    public Object runStartScript(WsdlMockRunContext runContext, MockRunner runner) throws Exception {
        // Data sources are set up before the user start script runs and, in runStopScript,
        // finished before the stop script.
        helper.prepareDataSources(runContext, runner);
        return super.runStartScript(runContext, runner);
    }

    @Override
    public Object runStopScript(WsdlMockRunContext runContext, MockRunner runner) throws Exception {
        helper.finishDataSources(runContext, runner);
        return super.runStopScript(runContext, runner);
    }

    @Override
    public void applyAssertions(MockResult mockResult) {
        // Without ServiceV access assertions are skipped silently rather than failing.
        if (LicenseCheckUtils.userHasAccessToServiceV())
            super.applyAssertions(mockResult);
    }

    @Override
    public boolean isLicenseOk() {
        return LicenseCheckUtils.userHasAccessToServiceV();
    }

    public List<? extends ModelItem> getChildren() {
        return getMockOperationList();
    }

    protected String getStringProperty(String propertyName, String defaultValue) {
        TestProperty property = getProperty(propertyName);
        // The default is used only when the property does not exist; an empty stored value is
        // returned as is.
        return property == null ? defaultValue : property.getValue();
    }

    protected void setStringProperty(String propertyName, String value) {
        TestProperty property = getProperty(propertyName);
        if (property == null) {
            // The property is created on its first write; later writes overwrite the value.
            property = addProperty(propertyName);
        }
        property.setValue(value);
    }

    protected int getIntProperty(String propertyName, int defaultValue) {
        TestProperty property = getProperty(propertyName);
        // The default applies only to a missing property; a stored value such as "abc" throws
        // NumberFormatException.
        return property == null ? defaultValue : Integer.valueOf(property.getValue());
    }

    protected void setIntProperty(String propertyName, int value) {
        TestProperty property = getProperty(propertyName);
        if (property == null) {
            property = addProperty(propertyName);
        }
        property.setValue(Integer.toString(value));
    }

    protected boolean getBooleanProperty(String propertyName, boolean defaultValue) {
        TestProperty property = getProperty(propertyName);
        // Boolean.valueOf gives true only for "true" in any case, so a stored "yes" reads as
        // false.
        return property == null ? defaultValue : Boolean.valueOf(property.getValue());
    }

    protected void setBooleanProperty(String propertyName, boolean value) {
        TestProperty property = getProperty(propertyName);
        if (property == null) {
            property = addProperty(propertyName);
        }
        property.setValue(Boolean.toString(value));
    }
}
