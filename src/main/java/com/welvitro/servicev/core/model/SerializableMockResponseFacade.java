/*
 * Stands in for a mock response by keeping only its name, so Jackson can write it as JSON and read
 * it back. Name is the one property Jackson writes. Every other member is @JsonIgnore: their
 * getters return null, false, zero or empty arrays, and their setters and actions do nothing. Code
 * that receives this object in place of a real response gets no content, headers, status, script
 * or properties from it, and cloning throws.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyListener;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class SerializableMockResponseFacade implements MockResponse {
    private String name;

    /**
     * Jackson creates instances through this constructor and then fills in the name through
     * setName.
     */
    @JsonCreator
    protected SerializableMockResponseFacade() {
    }

    public SerializableMockResponseFacade(GenericMockResponse mockResponse) {
        // A null response leaves the name null instead of throwing.
        if (mockResponse != null) {
            name = mockResponse.getName();
        }
    }

    @JsonIgnore
    public String getContentType() {
        return null;
    }

    @JsonIgnore
    public String getEncoding() {
        return null;
    }

    @JsonIgnore
    public boolean isMtomEnabled() {
        return false;
    }

    @JsonIgnore
    public Attachment[] getAttachments() {
        return new Attachment[0];
    }

    @JsonIgnore
    public int getAttachmentCount() {
        return 0;
    }

    @JsonIgnore
    public String getResponseContent() {
        return null;
    }

    /**
     * Ignores the content, so getResponseContent still returns null afterwards.
     */
    @JsonIgnore
    public void setResponseContent(String responseContent) {
    }

    @JsonIgnore
    public MockOperation getMockOperation() {
        return null;
    }

    @JsonIgnore
    public MockResult<MockRequest, GenericMockResponse> getMockResult() {
        return null;
    }

    /**
     * Runs no script and throws nothing, whatever the request.
     */
    @Override
    @JsonIgnore
    public void evaluateScript(MockRequest request) throws Exception {
    }

    @JsonIgnore
    public String getScript() {
        return null;
    }

    @JsonIgnore
    public void setScript(String script) {
    }

    @Override
    @JsonIgnore
    public String getDataSourceName() {
        return null;
    }

    @Override
    @JsonIgnore
    public void setDataSourceName(String name) {
    }

    @JsonIgnore
    public StringToStringMap getAdditionalContextProperties(MockRunContext context) {
        return null;
    }

    /**
     * Does no dispatching and returns null, not the passed-in result, so callers get no result
     * object back.
     */
    @Override
    @JsonIgnore
    public MockResult execute(MockRequest request, MockResult result) throws DispatchException {
        return null;
    }

    @JsonIgnore
    public String getScriptHelpUrl() {
        return null;
    }

    @JsonIgnore
    public StringToStringsMap getResponseHeaders() {
        return null;
    }

    @JsonIgnore
    public void setResponseHeaders(StringToStringsMap headers) {
    }

    /**
     * The status is dropped, and getResponseHttpStatus always returns 0.
     */
    @JsonIgnore
    public void setResponseHttpStatus(int httpStatus) {
    }

    @Override
    @JsonIgnore
    public int getResponseHttpStatus() {
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The only setter that stores anything; Jackson uses it to restore the name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null, because the constructor copies only the name from the source response.
     */
    @JsonIgnore
    public String getId() {
        return null;
    }

    @JsonIgnore
    public Icon getIcon() {
        return null;
    }

    @JsonIgnore
    public String getIconImageAbsolutePath() {
        return null;
    }

    @JsonIgnore
    public String getDescription() {
        return null;
    }

    @JsonIgnore
    public Settings getSettings() {
        return null;
    }

    @JsonIgnore
    public List<? extends ModelItem> getChildren() {
        return null;
    }

    @JsonIgnore
    public ModelItem getParent() {
        return null;
    }

    /**
     * None of the listener methods register anything, so listeners added here receive no change
     * events from this object.
     */
    @JsonIgnore
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }

    @JsonIgnore
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    @JsonIgnore
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    @JsonIgnore
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }

    @JsonIgnore
    public void release() {
    }

    /**
     * Returns an empty array here, while getProperties, getPropertyList and getPropertyAt return
     * null, so code iterating over those needs a null check.
     */
    @JsonIgnore
    public String[] getPropertyNames() {
        return new String[0];
    }

    @JsonIgnore
    public void setPropertyValue(String name, String value) {
    }

    @JsonIgnore
    public String getPropertyValue(String name) {
        return null;
    }

    @JsonIgnore
    public TestProperty getProperty(String name) {
        return null;
    }

    @JsonIgnore
    public Map<String, TestProperty> getProperties() {
        return null;
    }

    @JsonIgnore
    public void addTestPropertyListener(TestPropertyListener listener) {
    }

    @JsonIgnore
    public void removeTestPropertyListener(TestPropertyListener listener) {
    }

    /**
     * Always returns false, which matches getPropertyValue and getProperty returning null for
     * every name.
     */
    @JsonIgnore
    public boolean hasProperty(String name) {
        return false;
    }

    @JsonIgnore
    public ModelItem getModelItem() {
        return null;
    }

    @JsonIgnore
    public int getPropertyCount() {
        return 0;
    }

    @JsonIgnore
    public List<TestProperty> getPropertyList() {
        return null;
    }

    @JsonIgnore
    public TestProperty getPropertyAt(int index) {
        return null;
    }

    @JsonIgnore
    public String getPropertiesLabel() {
        return null;
    }

    /**
     * Has no bean-style getter name, so Jackson does not treat it as a property; calling it always
     * throws UnsupportedOperationException.
     */
    public MockResponse cloneResponse() {
        throw new UnsupportedOperationException("Cloning not supported");
    }
}
