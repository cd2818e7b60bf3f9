/*
 * Registers the send mail step type. buildTestStep wraps stored configs in SendMailTestStep, and
 * createNewTestStep returns a new type-and-name config only when a license check succeeds.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.SendMailTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.welvitro.ready.license.LicenseAnnotationMethodInterceptor;

public class SendMailTestStepFactory extends LicenseDependentTestStepFactory {

	/**
	 * Private, unlike the type constants of the other factories, so the id is reachable only
	 * through this class.
	 */
	private static final String SEND_MAIL_TYPE = "sendmailteststep"; 
	
	public SendMailTestStepFactory() {
		super(SEND_MAIL_TYPE, "Send Mail", "Sends an email", "/send_mail_step.png" );
	}

	@Override
	public WsdlTestStep buildTestStep(WsdlTestCase testCase,
			TestStepConfig config, boolean forLoad) {
		return new SendMailTestStep(testCase, config, forLoad);
	}

	@Override
	public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // The check is configured to show a message and prompt for a valid license; a refusal
        // makes this method return null.
        if (new LicenseAnnotationMethodInterceptor().canProceed(new LicenseAnnotationMethodInterceptor.RequiresLicenseImpl()
                .setShowMessageIfValidLicenseMissing(true).setPromptForValidLicense(true))) {
            TestStepConfig config = TestStepConfig.Factory.newInstance();
            config.setType(SEND_MAIL_TYPE);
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
