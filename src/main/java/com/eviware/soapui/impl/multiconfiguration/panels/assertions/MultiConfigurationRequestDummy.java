/*
 * Lets assertion code that expects a TestRequest work against a multi-configuration test step.
 * Assertion count, lookup, listing, the name map and removal are passed to the step, assertion
 * import goes to the supplied AssertionsSupport, and getTestStep returns the step. Every other
 * member returns null, false or an empty array, or does nothing.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.assertions;

import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;
import com.eviware.soapui.impl.wsdl.support.assertions.AssertionsSupport;
import com.eviware.soapui.impl.wsdl.teststeps.TestRequest;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.MessagePart;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.Submit;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.iface.SubmitListener;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionsListener;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.MissedEndpointException;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Callers get null for request data such as the response, content, endpoint, name and settings, so
 * they should read only assertion data and the step from this object.
 */
public class MultiConfigurationRequestDummy implements TestRequest {

    /**
     * The object that answers every assertion query made through this wrapper.
     */
    private final MultiConfigurationTestStep testStep;
    /**
     * Used only by importAssertion.
     */
    private final AssertionsSupport assertionsSupport;

    public MultiConfigurationRequestDummy(MultiConfigurationTestStep testStep, AssertionsSupport assertionsSupport) {
        this.testStep = testStep;
        this.assertionsSupport = assertionsSupport;
    }

    @Override
    public TestAssertion addAssertion(String type) {
        // Adds nothing and returns null, so a caller creating an assertion by type gets no
        // assertion back.
        return null;
    }

    /**
     * Listeners are not stored here, so they receive no assertion events through this object.
     */
    public void addAssertionsListener(AssertionsListener listener) {
    }

    @Override
    public int getAssertionCount() {
        return testStep.getAssertionCount();
    }

    @Override
    public TestAssertion getAssertionAt(int index) {
        // Valid indexes and out-of-range behaviour are whatever the step's getAssertionAt defines.
        return testStep.getAssertionAt(index);
    }

    public void removeAssertionsListener(AssertionsListener listener) {
    }

    @Override
    public void removeAssertion(TestAssertion assertion) {
        testStep.removeAssertion(assertion);
    }

    public Assertable.AssertionStatus getAssertionStatus() {
        // No status is computed, so callers receive null rather than a status value.
        return null;
    }

    @Override
    public String getAssertableContentAsXml() {
        // No assertable content exists here; all three content getters return null.
        return null;
    }

    @Override
    public String getAssertableContent() {
        return null;
    }

    @Override
    public String getDefaultAssertableContent() {
        return null;
    }

    public TestAssertionRegistry.AssertableType getAssertableType() {
        return null;
    }

    @Override
    public List<TestAssertion> getAssertionList() {
        // Returns the step's own list, so what callers see matches the step's assertions.
        return testStep.getAssertionList();
    }

    public TestAssertion getAssertionByName(String name) {
        return testStep.getAssertionByName(name);
    }

    @Override
    public ModelItem getModelItem() {
        return null;
    }

    @Override
    public TestStep getTestStep() {
        // This is the only link to the model returned; getModelItem and getParent return null.
        return testStep;
    }

    @Override
    public Interface getInterface() {
        return null;
    }

    public TestAssertion cloneAssertion(TestAssertion source, String name) {
        // Cloning and moving are not performed; both return null and leave the step unchanged.
        return null;
    }

    public Map<String, TestAssertion> getAssertions() {
        return testStep.getAssertions();
    }

    public TestAssertion moveAssertion(int ix, int offset) {
        return null;
    }

    @Override
    public WsdlMessageAssertion importAssertion(WsdlMessageAssertion source, boolean overwrite, boolean createCopy, String name) {
        // Passes all four arguments unchanged to the AssertionsSupport given at construction.
        return assertionsSupport.importAssertion(source, overwrite, createCopy, name);
    }

    @Override
    public Response getResponse() {
        // No response is ever available, so response-based checks see null.
        return null;
    }

    public boolean isDiscardResponse() {
        return false;
    }

    public void setDiscardResponse(boolean discard) {
    }

    public String getRequestContent() {
        return null;
    }

    public String getEncoding() {
        return null;
    }

    public String getTimeout() {
        return null;
    }

    public void setEncoding(String encoding) {
    }

    public void addSubmitListener(SubmitListener listener) {
    }

    public void removeSubmitListener(SubmitListener listener) {
    }

    public Submit submit(SubmitContext context, boolean async) throws Request.SubmitException, MissedEndpointException {
        return null;
    }

    public Attachment[] getAttachments() {
        // These return empty arrays rather than null, so loops over attachments or parts run zero
        // times.
        return new Attachment[0];
    }

    public MessagePart[] getRequestParts() {
        return new MessagePart[0];
    }

    public MessagePart[] getResponseParts() {
        return new MessagePart[0];
    }

    public String getUsername() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public String getAuthType() {
        return null;
    }

    public boolean dependsOn(ModelItem modelItem) {
        // Reports no dependency on any model item.
        return false;
    }

    public void setEndpoint(String endpoint) {
    }

    @Override
    public String getEndpoint() {
        return null;
    }

    @Override
    public Operation getOperation() {
        return null;
    }

    @Override
    public String getName() {
        // Name, id, icon and description are all null, so display code must cope with missing
        // values.
        return null;
    }

    public void setName(String name) {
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
        // Returns null, not an empty list, for the children.
        return null;
    }

    @Override
    public ModelItem getParent() {
        return null;
    }

    /**
     * Property change listeners are ignored, and no change events are ever fired.
     */
    @Override
    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
    }
}
