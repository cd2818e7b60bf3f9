/*
 * Registers the data source loop step type. buildTestStep wraps a stored config in a
 * WsdlDataSourceLoopTestStep, and createNewTestStep builds a fresh config, but only if a license
 * check passes.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceLoopTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor;

public class DataSourceLoopStepFactory extends LicenseDependentTestStepFactory {

	/**
	 * Written as the type of each config created by this factory.
	 */
	public static final String DATASOURCELOOP_TYPE = "datasourceloop";
	
	public DataSourceLoopStepFactory()
	{
		super( DATASOURCELOOP_TYPE, "Data Source Loop", "Loops back to a specified Data Source step and gets next values if available", "/datasource_loop_step.png" );
	}
	
	public WsdlTestStep buildTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoad )
	{
		return new WsdlDataSourceLoopTestStep(testCase, config, forLoad);
	}

    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // The check is asked to show a message and prompt when no valid license exists; a refused
        // check makes this method return null.
        if (new LicenseAnnotationMethodInterceptor().canProceed(new LicenseAnnotationMethodInterceptor.RequiresLicenseImpl()
                .setShowMessageIfValidLicenseMissing(true).setPromptForValidLicense(true))) {
            TestStepConfig config = TestStepConfig.Factory.newInstance();
            config.setType(DATASOURCELOOP_TYPE);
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
