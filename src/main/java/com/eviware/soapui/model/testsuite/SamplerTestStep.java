package com.eviware.soapui.model.testsuite;

/**
 * A test step that samples a service: it sends or receives messages and is timed.
 */
public interface SamplerTestStep extends TestStep {
}
