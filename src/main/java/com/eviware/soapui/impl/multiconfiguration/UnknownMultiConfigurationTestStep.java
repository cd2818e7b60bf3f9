/*
 * Serves as the fallback step for a multi-configuration step whose protocol is unknown. It has no
 * active view and an empty operation id, and every run fails with a fixed message.
 */
package com.eviware.soapui.impl.multiconfiguration;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.TestStepResult;

public class UnknownMultiConfigurationTestStep extends ProMultiConfigurationTestStep {

    private static final String unknownProtocolMessage = "Unknown test step protocol";

    public UnknownMultiConfigurationTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        super(testCase, config, forLoadTest);
    }

    @Override
    public MultiConfigurationStepView getActiveStepType() {
        return null;
    }

    @Override
    public String getProtocolName() {
        return MCProtocolType.UNKNOWN.getDisplayableName();
    }

    /**
     * The result is always marked FAILED with the unknown-protocol message, and no request is
     * sent.
     */
    @Override
    public WsdlTestStepResult runInternal(WsdlTestStepResult result, SubmitContext context) {
        result.setStatus(TestStepResult.TestStepStatus.FAILED);
        result.addMessage(unknownProtocolMessage);
        return result;
    }

    @Override
    protected String getOperationId() {
        return "";
    }

}
