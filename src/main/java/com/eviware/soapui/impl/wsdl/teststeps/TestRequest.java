/*
 * Declares what assertions and their editors need from a step's request: adding, counting,
 * indexing and removing assertions, the content to assert on, and the step, interface, operation,
 * endpoint and credentials behind it.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestStep;

import java.util.List;

/**
 * The request of a test step as the assertion editors see it: its assertions, content and
 * response.
 */
public interface TestRequest extends ModelItem {
    TestAssertion addAssertion(String type);

    int getAssertionCount();

    TestAssertion getAssertionAt(int index);

    void removeAssertion(TestAssertion assertion);

    List<TestAssertion> getAssertionList();

    /**
     * Three views of the content that assertions check: as XML, as held and the default; each
     * implementer decides what each one returns.
     */
    String getAssertableContentAsXml();

    String getAssertableContent();

    String getDefaultAssertableContent();

    ModelItem getModelItem();

    TestStep getTestStep();

    Interface getInterface();

    WsdlMessageAssertion importAssertion(WsdlMessageAssertion source, boolean overwrite, boolean createCopy, String name);

    Response getResponse();

    String getPassword();

    String getAuthType();

    String getEndpoint();

    Operation getOperation();
}
