package com.eviware.soapui.model.testsuite;

import java.util.List;

import com.eviware.soapui.model.ModelItem;

/**
 * A sequence of test steps run in order; listeners hear the run and each step.
 */
public interface TestCase extends ModelItem
{
	TestSuite getTestSuite();

	List<? extends TestStep> getTestStepList();

	boolean isDisabled();

	void addTestRunListener( TestRunListener listener );

	void removeTestRunListener( TestRunListener listener );
}
