package com.eviware.soapui.impl.wsdl.panels.support;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The runner a step runs under when it is run on its own from its editor rather than by a test
 * case run: it belongs to the step's test case, runs nothing itself and is running from its
 * creation.
 */
public class MockTestRunner implements TestCaseRunner
{
	private final WsdlTestCase testCase;
	private final long startTime = System.currentTimeMillis();
	private final List<TestStepResult> results = new ArrayList<>();
	private MockTestRunContext runContext;

	public MockTestRunner( WsdlTestCase testCase )
	{
		this.testCase = testCase;
	}

	void setRunContext( MockTestRunContext runContext )
	{
		this.runContext = runContext;
	}

	public WsdlTestCase getTestCase()
	{
		return testCase;
	}

	public List<TestStepResult> getResults()
	{
		return results;
	}

	public TestCaseRunContext getRunContext()
	{
		return runContext;
	}

	public Status getStatus()
	{
		return Status.RUNNING;
	}

	public String getReason()
	{
		return null;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getTimeTaken()
	{
		return System.currentTimeMillis() - startTime;
	}
}
