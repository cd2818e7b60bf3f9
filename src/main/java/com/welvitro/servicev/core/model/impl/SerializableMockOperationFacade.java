package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterDispatcherContext;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterRuleEngine;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionsListener;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestStep;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * Implements the whole interface so it can stand wherever a MockOperation is expected, for example
 * as the value returned by the result facade's getMockOperation.
 */
public class SerializableMockOperationFacade implements MockOperation {



    /**
     * The only state, filled by the copying constructor or by setName and read through getName;
     * together those two methods form the JSON name property.
     */
    private String name;

    /**
     * Lets Jackson build an empty instance and then set name through setName; being protected, it
     * can be reached only from this package and from subclasses.
     */
    protected SerializableMockOperationFacade() { }

    public SerializableMockOperationFacade(MockOperation actualMockOperation) {
        // A null operation is accepted and leaves name null, for example when the result facade
        // passes on a null value from getMockOperation.
        if (actualMockOperation != null) {
            this.name = actualMockOperation.getName();
        }
    }

    /**
     * Returns null rather than a service, and JsonIgnore keeps mockService out of the JSON; the
     * ignored accessors below follow the same pattern.
     */
    @Override
    @JsonIgnore
    public GenericMockService getMockService() {
        return null;
    }

    @Override
    @JsonIgnore
    public int getMockResponseCount() {
        // Zero keeps count-based loops from calling getMockResponseAt, which would only return
        // null anyway.
        return 0;
    }

    @Override
    @JsonIgnore
    public GenericMockResponse getMockResponseAt(int index) {
        return null;
    }

    @Override
    @JsonIgnore
    public GenericMockResponse getMockResponseByName(String name) {
        return null;
    }

    @Override
    @JsonIgnore
    public GenericMockResponse addNewMockResponse(String name) {
        return null;
    }

    @Override
    @JsonIgnore
    public Operation getOperation() {
        return null;
    }

    @Override
    @JsonIgnore
    public String getDispatchStyle() {
        return null;
    }

    @Override
    @JsonIgnore
    public MockOperationDispatcher setDispatchStyle(String dispatchStyle) {
        return null;
    }

    @Override
    @JsonIgnore
    public String getDefaultResponse() {
        return null;
    }

    @Override
    @JsonIgnore
    public boolean isRouteEnabled() {
        return false;
    }

    @Override
    @JsonIgnore
    public void setRouteEnabled(boolean enableRoute) {

    }

    @Override
    @JsonIgnore
    public String getRouteScript() {
        return null;
    }

    /**
     * Unlike most accessors here, this getter and setConditionalRoutingEnabled carry no
     * JsonIgnore, so Jackson writes a conditionalRoutingEnabled property whose value is always
     * false.
     */
    @Override
    public boolean isConditionalRoutingEnabled() {
        return false;
    }

    @Override
    @JsonIgnore
    public void setRouteScript(String routeScript) {

    }

    @Override
    @JsonIgnore
    public boolean shouldRoute(GenericMockRequest mockRequest) {
        return false;
    }

    /**
     * Ignores its argument, so a conditionalRoutingEnabled value read from JSON is dropped and the
     * getter still reports false.
     */
    @Override
    public void setConditionalRoutingEnabled(boolean conditionalRoutingEnabled) {

    }

    @Override
    @JsonIgnore
    public boolean isSaveRoutedResponse() {
        return false;
    }

    @Override
    @JsonIgnore
    public void setSaveRoutedResponse(boolean saveRoutedResponse) {

    }

    @Override
    @JsonIgnore
    public void setDefaultResponse(String response) {

    }

    @Override
    @JsonIgnore
    public MockOperationDispatcher getDispatcher() {
        return null;
    }

    @Override
    @JsonIgnore
    public MockResult getLastMockResult() {
        return null;
    }

    /**
     * Uses the raw List type declared by the interface and returns null rather than an empty list,
     * so a caller that iterates it has to check for null first.
     */
    @Override
    @JsonIgnore
    public List getMockResponses() {
        return null;
    }

    @Override
    @JsonIgnore
    public void removeMockResponse(GenericMockResponse mockResponse) {

    }

    @Override
    @JsonIgnore
    public void addResponseFromResult(MockResult mockResult) {

    }

    @Override
    @JsonIgnore
    public String getScript() {
        return null;
    }

    @Override
    @JsonIgnore
    public void setScript(String script) {

    }

    @Override
    @JsonIgnore
    public String getDispatchXPath() {
        return null;
    }

    @Override
    @JsonIgnore
    public void setDispatchXPath(String xpath) {

    }

    @Override
    @JsonIgnore
    public String getScriptHelpUrl() {
        return null;
    }

    @Override
    @JsonIgnore
    public void setMockResultRoutedOperation(MockResult nonResponseAssociatedMockResult) {

    }

    @Override
    @JsonIgnore
    public ParameterRuleEngine getParameterRuleEngine(ParameterDispatcherContext parameterDispatcherContext) {
        return null;
    }

    @Override
    @JsonIgnore
    public TestAssertion addAssertion(String label) {
        return null;
    }

    @Override
    @JsonIgnore
    public void addAssertionsListener(AssertionsListener listener) {

    }

    @Override
    @JsonIgnore
    public int getAssertionCount() {
        return 0;
    }

    @Override
    @JsonIgnore
    public TestAssertion getAssertionAt(int c) {
        return null;
    }

    @Override
    @JsonIgnore
    public void removeAssertionsListener(AssertionsListener listener) {

    }

    @Override
    @JsonIgnore
    public void removeAssertion(TestAssertion assertion) {

    }

    @Override
    @JsonIgnore
    public Assertable.AssertionStatus getAssertionStatus() {
        return null;
    }

    @Override
    @JsonIgnore
    public String getAssertableContentAsXml() {
        return null;
    }

    @Override
    @JsonIgnore
    public String getAssertableContent() {
        return null;
    }

    @Override
    @JsonIgnore
    public String getDefaultAssertableContent() {
        return null;
    }

    @Override
    @JsonIgnore
    public String getAssertableMetadata() {
        return null;
    }

    @Override
    @JsonIgnore
    public TestAssertionRegistry.AssertableType getAssertableType() {
        return null;
    }

    @Override
    @JsonIgnore
    public List<TestAssertion> getAssertionList() {
        return null;
    }

    @Override
    @JsonIgnore
    public TestAssertion getAssertionByName(String name) {
        return null;
    }

    @Override
    @JsonIgnore
    public ModelItem getModelItem() {
        return null;
    }

    @Override
    @JsonIgnore
    public TestStep getTestStep() {
        return null;
    }

    @Override
    @JsonIgnore
    public Interface getInterface() {
        return null;
    }

    @Override
    @JsonIgnore
    public TestAssertion cloneAssertion(TestAssertion source, String name) {
        return null;
    }

    @Override
    @JsonIgnore
    public Map<String, TestAssertion> getAssertions() {
        return null;
    }

    @Override
    @JsonIgnore
    public TestAssertion moveAssertion(int ix, int offset) {
        return null;
    }

    /**
     * Also has no JsonIgnore, but it takes two arguments and is neither a getter nor a setter, so
     * it does not become a JSON property.
     */
    @Override
    public TestAssertion insertAssertion(TestAssertion assertion, int index) {
        return null;
    }

    /**
     * Returns the name copied from the wrapped operation or set through setName, and may be null.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Has no counterpart in the interface; it lets Jackson restore name when reading JSON.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    @JsonIgnore
    public String getId() {
        return null;
    }

    @Override
    @JsonIgnore
    public Icon getIcon() {
        return null;
    }

    @Override
    @JsonIgnore
    public String getIconImageAbsolutePath() {
        return null;
    }

    @Override
    @JsonIgnore
    public String getDescription() {
        return null;
    }

    @Override
    @JsonIgnore
    public Settings getSettings() {
        return null;
    }

    @Override
    @JsonIgnore
    public List<? extends ModelItem> getChildren() {
        return null;
    }

    @Override
    @JsonIgnore
    public ModelItem getParent() {
        return null;
    }

    @Override
    @JsonIgnore
    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {

    }

    @Override
    @JsonIgnore
    public void addPropertyChangeListener(PropertyChangeListener listener) {

    }

    @Override
    @JsonIgnore
    public void removePropertyChangeListener(PropertyChangeListener listener) {

    }

    @Override
    @JsonIgnore
    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {

    }

    /**
     * Has nothing to free, as the object holds only a string.
     */
    @Override
    @JsonIgnore
    public void release() {

    }
}
