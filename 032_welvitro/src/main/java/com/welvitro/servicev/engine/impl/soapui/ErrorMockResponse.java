/*
 * Stands in as the MockResponse attached to a MockResult when an error reply is produced instead
 * of a regular one. It keeps the MockResult passed at construction, plus a response body and an
 * HTTP status that callers may set and read back. The other interface members are inert: getters
 * return null, false, zero or an empty array, and setters, listener registration, script
 * evaluation and release do nothing. The name it reports is its only fixed value.
 */
package com.welvitro.servicev.engine.impl.soapui;

import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyListener;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class ErrorMockResponse implements MockResponse {

    /**
     * The result this response belongs to, given at construction; getMockResult hands it back
     * unchanged.
     */
    private MockResult mockResult;
    /**
     * Starts null and changes only through setResponseContent; nothing here writes it to the
     * servlet response.
     */
    private String responseContent;
    /**
     * Stays 0 until setResponseHttpStatus is called, so a read before that sees 0 rather than a
     * real status code.
     */
    private int status;

    /**
     * SoapUIRestVirt builds the result first, passes it here and then sets this object back on it,
     * so each refers to the other.
     */
    public ErrorMockResponse(MockResult mockResult) {
        this.mockResult = mockResult;

    }
    @Override
    public String getResponseContent() {
        return responseContent;
    }

    @Override
    public void setResponseContent(String content) {
        responseContent = content;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getEncoding() {
        return null;
    }

    @Override
    public boolean isMtomEnabled() {
        return false;
    }

    @Override
    public Attachment[] getAttachments() {
        // Returns a fresh empty array rather than null, so callers can loop over attachments
        // without a null check; getAttachmentCount agrees by returning 0.
        return new Attachment[0];
    }

    @Override
    public int getAttachmentCount() {
        return 0;
    }

    @Override
    public MockOperation getMockOperation() {
        return null;
    }

    @Override
    public StringToStringsMap getResponseHeaders() {
        // Unlike the attachments, headers come back as null, and setResponseHeaders discards what
        // it is given.
        return null;
    }

    @Override
    public void setResponseHeaders(StringToStringsMap headers) {

    }

    @Override
    public MockResult getMockResult() {
        return mockResult;
    }

    @Override
    public void evaluateScript(MockRequest request) throws Exception {

    }

    @Override
    public String getScript() {
        return null;
    }

    @Override
    public void setScript(String script) {

    }

    @Override
    public void setResponseHttpStatus(int i) {
        // Only stores the value; this object itself sends nothing to the client.
        status=i;
    }

    @Override
    public int getResponseHttpStatus() {
        return status;
    }

    @Override
    public MockResult execute(MockRequest mockRequest, MockResult mockResult) throws DispatchException {
        // Performs no dispatch and returns null; the error reply is written by
        // SoapUIHttpVirt.createErrorResponse instead.
        return null;
    }

    @Override
    public String getScriptHelpUrl() {
        return null;
    }

    @Override
    public String getName() {
        // A constant label, the only identifying value this response carries, since getId returns
        // null.
        return "Server Error Response";
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public ImageIcon getIcon() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Settings getSettings() {
        return null;
    }

    @Override
    public List<? extends ModelItem> getChildren() {
        return null;
    }

    @Override
    public ModelItem getParent() {
        return null;
    }

    @Override
    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {

    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {

    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {

    }

    @Override
    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {

    }

    @Override
    public void release() {

    }

    @Override
    public String[] getPropertyNames() {
        // Properties are not supported: the name list is empty, lookups return null or false, and
        // setPropertyValue ignores its input.
        return new String[0];
    }

    @Override
    public void setPropertyValue(String name, String value) {

    }

    @Override
    public String getPropertyValue(String name) {
        return null;
    }

    @Override
    public TestProperty getProperty(String name) {
        return null;
    }

    @Override
    public Map<String, TestProperty> getProperties() {
        return null;
    }

    @Override
    public void addTestPropertyListener(TestPropertyListener listener) {

    }

    @Override
    public void removeTestPropertyListener(TestPropertyListener listener) {

    }

    @Override
    public boolean hasProperty(String name) {
        return false;
    }

    @Override
    public ModelItem getModelItem() {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 0;
    }

    @Override
    public List<TestProperty> getPropertyList() {
        return null;
    }

    @Override
    public TestProperty getPropertyAt(int i) {
        return null;
    }

    @Override
    public String getPropertiesLabel() {
        return null;
    }
}
