package com.eviware.soapui.model.testsuite;

/**
 * Runs a load test of test cases.
 */
public interface LoadTestRunner
{
	/**
	 * Whether the load test runs the given test case.
	 */
	boolean isRunningTestCase( TestCase testCase );
}
