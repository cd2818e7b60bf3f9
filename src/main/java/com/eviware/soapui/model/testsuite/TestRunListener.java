package com.eviware.soapui.model.testsuite;

/**
 * Hears the run of a test case: its start, each step before and after it runs, and its end. A
 * listener implements what it needs to hear.
 */
public interface TestRunListener
{
	default void beforeRun( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
	}

	default void beforeStep( TestCaseRunner testRunner, TestCaseRunContext runContext, TestStep testStep )
	{
	}

	default void afterStep( TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result )
	{
	}

	default void afterRun( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
	}
}
