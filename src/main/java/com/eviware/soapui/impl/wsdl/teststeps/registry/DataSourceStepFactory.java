/*
 * Registers the data source step type. Stored configs become WsdlDataSourceTestStep instances, and
 * new configs holding only type and name are created after a license check succeeds.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor;

public class DataSourceStepFactory extends LicenseDependentTestStepFactory {

	public static final String DATASOURCE_TYPE = "datasource";
	
	public DataSourceStepFactory()
	{
		super( DATASOURCE_TYPE, "Data Source", "Reads a number of properties from an external data source", "/datasource_step.png" );
	}
	
	/**
	 * Building from a stored config passes config and forLoad straight through and does no license
	 * check.
	 */
	public WsdlTestStep buildTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoad )
	{
		return new WsdlDataSourceTestStep(testCase, config, forLoad);
	}

    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // If the check, set to show a message and prompt for a valid license, refuses, the caller
        // receives null instead of a config.
        if (new LicenseAnnotationMethodInterceptor().canProceed(new LicenseAnnotationMethodInterceptor.RequiresLicenseImpl()
                .setShowMessageIfValidLicenseMissing(true).setPromptForValidLicense(true))) {
            TestStepConfig config = TestStepConfig.Factory.newInstance();
            config.setType(DATASOURCE_TYPE);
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
