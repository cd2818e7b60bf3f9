package com.eviware.soapui.model.testsuite;

import java.util.List;

/**
 * The run of one test case, with the results of the steps run so far.
 */
public interface TestCaseRunner extends TestRunner
{
	TestCase getTestCase();

	List<TestStepResult> getResults();

	TestCaseRunContext getRunContext();
}
