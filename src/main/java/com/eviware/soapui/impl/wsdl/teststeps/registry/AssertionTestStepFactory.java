/*
 * Registers the assertion test step type. The constructor passes its type id, label, description
 * and icon to the license-dependent base. buildTestStep wraps a stored config in an
 * AssertionTestStep, and createNewTestStep makes a fresh config only after a license check passes.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.AssertionTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor;

public class AssertionTestStepFactory extends LicenseDependentTestStepFactory {

    public static final String ASSERTION_TESTSTEP_TYPE = "assertionteststep";

    public AssertionTestStepFactory() {
        super(ASSERTION_TESTSTEP_TYPE, "Assertion", "Asserts Properties in other Test Steps",
                "/unknown_assertions_step.png");
    }

    @Override
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoad) {
        return new AssertionTestStep(testCase, config, forLoad);
    }

    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // The license check is set to show a message and prompt for a license when none is valid;
        // if it does not let the call proceed, null is returned instead of a config.
        if (new LicenseAnnotationMethodInterceptor().canProceed(new LicenseAnnotationMethodInterceptor.RequiresLicenseImpl()
                .setShowMessageIfValidLicenseMissing(true).setPromptForValidLicense(true))) {

            TestStepConfig config = TestStepConfig.Factory.newInstance();
            config.setType(ASSERTION_TESTSTEP_TYPE);
            config.setName(name);
            return config;
        } else {
            return null;
        }
    }

    @Override
    public boolean canCreate() {
        return true;
    }
}
