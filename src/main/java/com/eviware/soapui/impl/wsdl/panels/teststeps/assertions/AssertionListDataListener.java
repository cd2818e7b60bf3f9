package com.eviware.soapui.impl.wsdl.panels.teststeps.assertions;

import com.eviware.soapui.model.testsuite.TestAssertion;

import java.util.List;

/**
 * Hears the changes of an assertion list's model: assertions added, inserted, removed or moved.
 */
public interface AssertionListDataListener {
    void assertionAdded(TestAssertion assertion);

    void assertionsAdded(List<TestAssertion> assertions);

    void assertionRemoved(TestAssertion assertion);

    void assertionsRemoved(List<TestAssertion> assertions);

    void assertionMoved(TestAssertion assertion, int ix);

    void assertionInserted(TestAssertion assertion, int ix);
}
