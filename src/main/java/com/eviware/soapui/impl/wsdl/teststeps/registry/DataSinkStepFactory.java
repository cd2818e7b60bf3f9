/*
 * Registers the data sink step type with the license-dependent base. It builds
 * WsdlDataSinkTestStep objects from stored configs and creates new type-and-name configs only when
 * a license check allows it.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSinkTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor;

public class DataSinkStepFactory  extends LicenseDependentTestStepFactory {

	public static final String DATASINK_TYPE = "datasink";
	
	public DataSinkStepFactory()
	{
		super( DATASINK_TYPE, "Data Sink", "Writes a number of properties to an external data source", "/datasink_step.png" );
	}
	
	/**
	 * Stored configs are turned into steps without any license check; only createNewTestStep is
	 * gated.
	 */
	public WsdlTestStep buildTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoad )
	{
		return new WsdlDataSinkTestStep(testCase, config, forLoad);
	}

    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // The check is set to show a message and prompt for a valid license; if it refuses, the
        // method yields null instead of a config.
        if (new LicenseAnnotationMethodInterceptor().canProceed(new LicenseAnnotationMethodInterceptor.RequiresLicenseImpl()
                .setShowMessageIfValidLicenseMissing(true).setPromptForValidLicense(true))) {
            TestStepConfig config = TestStepConfig.Factory.newInstance();
            config.setType(DATASINK_TYPE);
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
