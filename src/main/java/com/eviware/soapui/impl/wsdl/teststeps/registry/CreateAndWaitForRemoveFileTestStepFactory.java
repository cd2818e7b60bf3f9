/*
 * Supplies the create-file-and-wait-for-removal step type to the registry. It pairs the type id
 * with its label, description and icon, builds CreateAndWaitForRemoveFileTestStep instances from
 * stored configs, and creates new configs only behind a license check.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.CreateAndWaitForRemoveFileTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor;

public class CreateAndWaitForRemoveFileTestStepFactory extends LicenseDependentTestStepFactory {
    /**
     * Written as the type of every config that createNewTestStep makes, so saved steps carry this
     * exact string.
     */
    public static final String CREATE_FILE_AND_WAIT_FOR_REMOVAL_TEST_STEP_TYPE = "CreateAndWaitForRemoveFile";

    public CreateAndWaitForRemoveFileTestStepFactory() {
        super(CREATE_FILE_AND_WAIT_FOR_REMOVAL_TEST_STEP_TYPE, "Create File",
                "Create file and wait for removal", "/create_remove_step.png");
    }

    @Override
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoad) {
        return new CreateAndWaitForRemoveFileTestStep(testCase, config, forLoad);
    }

    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // When the check, set to show a message and prompt for a valid license, lets the call
        // proceed, the result is a new config holding just the type and name; otherwise the result
        // is null.
        if (new LicenseAnnotationMethodInterceptor().canProceed(new LicenseAnnotationMethodInterceptor.RequiresLicenseImpl()
                .setShowMessageIfValidLicenseMissing(true).setPromptForValidLicense(true))) {
            TestStepConfig config = TestStepConfig.Factory.newInstance();
            config.setType(CREATE_FILE_AND_WAIT_FOR_REMOVAL_TEST_STEP_TYPE);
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
