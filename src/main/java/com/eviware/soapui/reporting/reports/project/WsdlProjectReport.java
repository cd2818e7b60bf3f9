/*
 * Project-level report that registers itself with every test case of every test suite in the
 * project, so runs of any of them are collected under the project.
 */
package com.eviware.soapui.reporting.reports.project;

import java.util.ArrayList;
import java.util.List;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.reporting.reports.support.AbstractModelItemReport;

public class WsdlProjectReport extends AbstractModelItemReport
{
	public static final String NAME = "Project Report";

	public WsdlProjectReport( WsdlProjectPro project )
	{
		super( project, testCasesOf( project ) );
	}

	private static List<WsdlTestCase> testCasesOf( WsdlProjectPro project )
	{
		List<WsdlTestCase> testCases = new ArrayList<>();
		// Test cases are gathered once when the report is made; suites or cases added later are
		// not listened to.
		for( WsdlTestSuite testSuite : project.getTestSuiteList() )
			testCases.addAll( testSuite.getTestCaseList() );
		return testCases;
	}

	public String getReportName()
	{
		return NAME;
	}
}
