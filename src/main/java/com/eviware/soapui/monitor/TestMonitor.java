/*
 * Registers itself as the run listener of each test case of a project when monitorProject is
 * called. A test case is kept in a set from beforeRun to afterRun, and both events are forwarded
 * to this monitor's own listeners. The set is guarded by this object's lock, and listeners are
 * called outside it.
 */
package com.eviware.soapui.monitor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;

/**
 * Knows which test cases of the monitored projects are running.
 */
public class TestMonitor implements TestRunListener
{
	private final Set<TestCase> runningTestCases = new HashSet<>();
	/**
	 * Copy-on-write, so listeners can be added or removed while an event is being delivered
	 * without disturbing that loop.
	 */
	private final List<TestMonitorListener> listeners = new CopyOnWriteArrayList<>();

	public void addTestMonitorListener( TestMonitorListener listener )
	{
		listeners.add( listener );
	}

	public void removeTestMonitorListener( TestMonitorListener listener )
	{
		listeners.remove( listener );
	}

	/**
	 * Follows the runs of every test case of the project.
	 */
	public void monitorProject( WsdlProject project )
	{
		// Only the test cases present now are covered; one added later is heard only after
		// monitorProject is called again.
		for( WsdlTestSuite testSuite : project.getTestSuiteList() )
		{
			for( WsdlTestCase testCase : testSuite.getTestCaseList() )
			{
				// Removing first stops a repeated call for the same project from registering this
				// monitor twice on a test case.
				testCase.removeTestRunListener( this );
				testCase.addTestRunListener( this );
			}
		}
	}

	public void beforeRun( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		synchronized( this )
		{
			runningTestCases.add( testRunner.getTestCase() );
		}
		// Called outside the lock, so a slow listener does not hold up hasRunningTest on other
		// threads.
		for( TestMonitorListener listener : listeners )
			listener.testCaseStarted( testRunner );
	}

	public void afterRun( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		synchronized( this )
		{
			runningTestCases.remove( testRunner.getTestCase() );
		}
		for( TestMonitorListener listener : listeners )
			listener.testCaseFinished( testRunner );
	}

	public synchronized boolean hasRunningTest( TestCase testCase )
	{
		return runningTestCases.contains( testCase );
	}

	/**
	 * Load and security runs do not run through this monitor (it hears functional test case runs
	 * only), so none is ever running here.
	 */
	public boolean hasRunningLoadTest( TestCase testCase )
	{
		return false;
	}

	public boolean hasRunningSecurityTest( TestCase testCase )
	{
		return false;
	}

	public synchronized boolean hasRunningTests()
	{
		return !runningTestCases.isEmpty();
	}
}
