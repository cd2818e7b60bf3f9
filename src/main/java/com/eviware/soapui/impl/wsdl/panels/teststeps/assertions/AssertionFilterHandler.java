package com.eviware.soapui.impl.wsdl.panels.teststeps.assertions;

import com.eviware.soapui.model.testsuite.TestAssertion;

/**
 * Lets an assertions panel filter the items its assertions were evaluated against (for example
 * received messages) by an assertion's result.
 */
public interface AssertionFilterHandler {
    /**
     * Whether the filter may be offered now.
     */
    boolean canShowFilter();

    /**
     * Filters by the assertion; buttonText names the choice ("Show: Passed", "Show: Failed",
     * "Show: All").
     */
    void filterItems(TestAssertion testAssertion, String buttonText);
}
