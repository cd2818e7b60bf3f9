package com.eviware.soapui.impl.wsdl.support.assertions;

import com.eviware.soapui.config.TestAssertionConfig;

import java.util.List;

/**
 * Where an assertable keeps the configs of its assertions.
 */
public interface AssertableConfig {
    List<TestAssertionConfig> getAssertionList();

    TestAssertionConfig addNewAssertion();

    TestAssertionConfig insertAssertion(TestAssertionConfig source, int index);

    void removeAssertion(int index);
}
