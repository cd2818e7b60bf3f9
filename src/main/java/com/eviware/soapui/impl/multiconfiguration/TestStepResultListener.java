package com.eviware.soapui.impl.multiconfiguration;

import com.eviware.soapui.model.testsuite.TestStepResult;

/**
 * Hears each finished run of a step.
 */
public interface TestStepResultListener {
    void afterTestStepRun(TestStepResult result);
}
