package com.eviware.soapui.impl.wsdl.panels.support;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestStep;

/**
 * The run context of a step run from its editor: the step's test case with the step as the
 * current one; the editor passes its unsaved contents in as properties.
 */
public class MockTestRunContext extends WsdlTestCaseRunContext
{
	private final TestStep testStep;

	public MockTestRunContext( MockTestRunner runner, TestStep testStep )
	{
		super( runner.getTestCase() );
		this.testStep = testStep;
		runner.setRunContext( this );
	}

	@Override
	public TestStep getCurrentStep()
	{
		return testStep;
	}
}
