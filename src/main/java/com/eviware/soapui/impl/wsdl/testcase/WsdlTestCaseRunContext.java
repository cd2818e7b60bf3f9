/*
 * Run context of a test case that also records the step now running; the package-private setter
 * leaves updates to the runner, which clears it to null once the run ends.
 */
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestStep;

public class WsdlTestCaseRunContext extends WsdlTestRunContext implements TestCaseRunContext
{
	private TestStep currentStep;

	public WsdlTestCaseRunContext( WsdlTestCase testCase )
	{
		super( testCase );
	}

	public WsdlTestCase getTestCase()
	{
		return ( WsdlTestCase )getModelItem();
	}

	public TestStep getCurrentStep()
	{
		return currentStep;
	}

	void setCurrentStep( TestStep currentStep )
	{
		this.currentStep = currentStep;
	}
}
