package com.eviware.soapui.model.support;

import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;

/**
 * A test run listener that does nothing; subclasses override the callbacks they need.
 */
public class TestRunListenerAdapter implements TestRunListener
{
	/**
	 * Before a step, when the step itself is not passed.
	 */
	public void beforeStep( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
	}
}
