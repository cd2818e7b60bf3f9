/*
 * Report for one test suite: it listens to each test case the suite holds when the report is
 * built.
 */
package com.eviware.soapui.reporting.reports.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuitePro;
import com.eviware.soapui.reporting.reports.support.AbstractModelItemReport;

public class WsdlTestSuiteReport extends AbstractModelItemReport
{
	public static final String NAME = "TestSuite Report";

	public WsdlTestSuiteReport( WsdlTestSuitePro testSuite )
	{
		super( testSuite, testSuite.getTestCaseList() );
	}

	public String getReportName()
	{
		return NAME;
	}
}
