package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;

/**
 * A step of a test case, kept in a <code>testStep</code> element whose <code>type</code> tells the
 * kind of step and whose <code>config</code> holds what the kind needs.
 */
public abstract class WsdlTestStep extends AbstractWsdlModelItem<TestStepConfig> implements TestStep
{
	protected WsdlTestStep( WsdlTestCase testCase, TestStepConfig config, String iconPath )
	{
		super( config, testCase, iconPath );
	}

	public WsdlTestCase getTestCase()
	{
		return ( WsdlTestCase )getParent();
	}

	public boolean isDisabled()
	{
		return getSettings().getBoolean( "disabled", false );
	}

	/**
	 * Runs the step once; a failure of the step is in the result, not thrown.
	 */
	public abstract com.eviware.soapui.model.testsuite.TestStepResult run( TestCaseRunner testRunner, TestCaseRunContext runContext );
}
