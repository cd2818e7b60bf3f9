/*
 * Provides the data generator step type. buildTestStep turns a stored config into a
 * WsdlDataGeneratorTestStep, while createNewTestStep makes a fresh type-and-name config only if a
 * license check passes.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.datagen.WsdlDataGeneratorTestStep;
import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor;

public class DataGeneratorStepFactory extends LicenseDependentTestStepFactory {

    public static final String DATAGENERATOR_TYPE = "datagen";

    public DataGeneratorStepFactory() {
        super(DATAGENERATOR_TYPE, "DataGen", "Generates Property Values", "/datagen_step.png");
    }

    /**
     * The config and forLoad flag go straight to the step constructor; no license check or
     * validation happens on this path.
     */
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoad) {
        return new WsdlDataGeneratorTestStep(testCase, config, forLoad);
    }

    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // Returns null rather than a config when the license check refuses; the check is
        // configured to show a message and prompt for a license.
        if (new LicenseAnnotationMethodInterceptor().canProceed(new LicenseAnnotationMethodInterceptor.RequiresLicenseImpl()
                .setShowMessageIfValidLicenseMissing(true).setPromptForValidLicense(true))) {
            TestStepConfig config = TestStepConfig.Factory.newInstance();
            config.setType(DATAGENERATOR_TYPE);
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
