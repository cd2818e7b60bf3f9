/*
 * Forwards each list, add, insert and remove call straight to the assertion elements of a
 * multi-configuration step config. The config can be swapped with the setter, and every later call
 * then acts on the new config.
 */
package com.eviware.soapui.impl.multiconfiguration;

import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.support.assertions.AssertableConfig;

import java.util.List;

/**
 * The assertions of a multi-configuration step, kept as assertion elements of its step config.
 */
public class MultiConfigurationTestStepAssertableConfigImpl implements AssertableConfig {
    private MultiConfigurationStepConfig eventDrivenTestStepConfig;

    public MultiConfigurationTestStepAssertableConfigImpl(MultiConfigurationStepConfig eventDrivenTestStepConfig) {
        this.eventDrivenTestStepConfig = eventDrivenTestStepConfig;
    }

    public void setEventDrivenTestStepConfig(MultiConfigurationStepConfig eventDrivenTestStepConfig) {
        this.eventDrivenTestStepConfig = eventDrivenTestStepConfig;
    }

    @Override
    public List<TestAssertionConfig> getAssertionList() {
        return eventDrivenTestStepConfig.getAssertionList();
    }

    @Override
    public TestAssertionConfig addNewAssertion() {
        return eventDrivenTestStepConfig.addNewAssertion();
    }

    @Override
    public TestAssertionConfig insertAssertion(TestAssertionConfig source, int index) {
        // Creates an empty element at the index first, then copies the source's content into it.
        // The source itself is not inserted; the new element is what is returned.
        TestAssertionConfig config = eventDrivenTestStepConfig.insertNewAssertion(index);
        config.set(source);
        return config;
    }

    @Override
    public void removeAssertion(int index) {
        eventDrivenTestStepConfig.removeAssertion(index);
    }
}
