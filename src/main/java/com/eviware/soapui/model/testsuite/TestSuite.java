package com.eviware.soapui.model.testsuite;

import java.util.List;

import com.eviware.soapui.model.ModelItem;

/**
 * A named group of test cases of a project.
 */
public interface TestSuite extends ModelItem
{
	List<? extends TestCase> getTestCaseList();

	TestCase getTestCaseByName( String name );

	boolean isDisabled();
}
