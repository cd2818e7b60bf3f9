/*
 * Report for a single test case: it listens to that test case only, and its name is one the
 * summary engine supports.
 */
package com.eviware.soapui.reporting.reports.testcase;

import java.util.Collections;

import com.eviware.soapui.impl.wsdl.WsdlTestCasePro;
import com.eviware.soapui.reporting.reports.support.AbstractModelItemReport;

public class WsdlTestCaseReport extends AbstractModelItemReport
{
	public static final String NAME = "TestCase Report";

	public WsdlTestCaseReport( WsdlTestCasePro testCase )
	{
		super( testCase, Collections.singletonList( testCase ) );
	}

	public String getReportName()
	{
		return NAME;
	}
}
