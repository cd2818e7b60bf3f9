package com.eviware.soapui.model.testsuite;

/**
 * The context of a test case run: the running test case, the step being run, and values the steps
 * share during the run.
 */
public interface TestCaseRunContext extends com.eviware.soapui.model.iface.SubmitContext
{
	TestCase getTestCase();

	TestStep getCurrentStep();

	Object getProperty( String name );

	void setProperty( String name, Object value );
}
