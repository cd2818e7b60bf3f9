/*
 * Holds a suite's test cases in the order of its config. Each one is built through createTestCase
 * so that subclasses choose the test case type, and new cases are appended to both the config and
 * the in-memory list.
 */
package com.eviware.soapui.impl.wsdl;

import java.util.ArrayList;
import java.util.List;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestSuite;

/**
 * A test suite of a project, built from a <code>testSuite</code> element with its test cases.
 */
public class WsdlTestSuite extends AbstractWsdlModelItem<TestSuiteConfig> implements TestSuite
{
	private final List<WsdlTestCase> testCases = new ArrayList<>();

	public WsdlTestSuite( WsdlProject project, TestSuiteConfig config )
	{
		super( config, project, "/testSuite.png" );
		// createTestCase is called from this constructor, so an override runs before the
		// subclass's own field initializers.
		for( TestCaseConfig testCaseConfig : config.getTestCaseList() )
			testCases.add( createTestCase( testCaseConfig ) );
	}

	protected WsdlTestCase createTestCase( TestCaseConfig config )
	{
		return new WsdlTestCase( this, config );
	}

	@Override
	public void beforeSave()
	{
		for( WsdlTestCase testCase : testCases )
			testCase.beforeSave();
	}

	/**
	 * A new empty test case with the given name, added to the suite's config and test cases.
	 */
	public WsdlTestCase addNewTestCase( String name )
	{
		// The config element is added first so the new test case is built on it and is saved with
		// the suite.
		TestCaseConfig config = getConfig().addNewTestCase();
		config.setName( name );
		WsdlTestCase testCase = createTestCase( config );
		testCases.add( testCase );
		return testCase;
	}

	public List<WsdlTestCase> getTestCaseList()
	{
		// Returns a copy, so callers cannot change the suite's own list.
		return new ArrayList<>( testCases );
	}

	public WsdlTestCase getTestCaseByName( String name )
	{
		for( WsdlTestCase testCase : testCases )
		{
			// The match is case-sensitive; with duplicate names the first in list order wins, and
			// the method returns null when none matches.
			if( testCase.getName().equals( name ) )
				return testCase;
		}
		return null;
	}

	@Override
	public List<? extends ModelItem> getChildren()
	{
		return getTestCaseList();
	}

	public boolean isDisabled()
	{
		return getConfig().getDisabled();
	}
}
