/*
 * Gives each of the six TestMonitorListener callbacks an empty body. A listener registered with
 * the test monitor can then react only to the events its subclass overrides and ignore the rest.
 */
package com.eviware.soapui.monitor.support;

import com.eviware.soapui.model.testsuite.LoadTestRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.monitor.TestMonitorListener;
import com.eviware.soapui.security.SecurityTestRunner;

/**
 * A test monitor listener that does nothing; subclasses override the callbacks they need.
 */
public class TestMonitorListenerAdapter implements TestMonitorListener
{
	public void testCaseStarted( TestCaseRunner runner )
	{
	}

	public void testCaseFinished( TestCaseRunner runner )
	{
	}

	public void loadTestStarted( LoadTestRunner runner )
	{
	}

	public void loadTestFinished( LoadTestRunner runner )
	{
	}

	public void securityTestStarted( SecurityTestRunner runner )
	{
	}

	public void securityTestFinished( SecurityTestRunner runner )
	{
	}
}
