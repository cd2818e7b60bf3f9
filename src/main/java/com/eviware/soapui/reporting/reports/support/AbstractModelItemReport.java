package com.eviware.soapui.reporting.reports.support;

import java.util.ArrayList;
import java.util.List;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.reporting.ModelItemReport;

/**
 * Results of the runs of the test cases under a model item. Made before the run: it listens to
 * those test cases and keeps each finished run.
 */
public abstract class AbstractModelItemReport implements ModelItemReport, TestRunListener
{
	private final ModelItem modelItem;
	private final List<TestCaseRunner> runs = new ArrayList<>();

	protected AbstractModelItemReport( ModelItem modelItem, List<WsdlTestCase> testCases )
	{
		this.modelItem = modelItem;
		for( WsdlTestCase testCase : testCases )
			testCase.addTestRunListener( this );
	}

	public ModelItem getModelItem()
	{
		return modelItem;
	}

	/**
	 * The name of the report made from these results, as given with the runner's report option.
	 */
	public abstract String getReportName();

	public synchronized void afterRun( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		runs.add( testRunner );
	}

	public synchronized List<TestCaseRunner> getRuns()
	{
		return new ArrayList<>( runs );
	}
}
