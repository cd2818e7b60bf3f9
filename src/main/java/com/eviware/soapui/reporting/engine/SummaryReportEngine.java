/*
 * Built-in report engine that is always enabled and turns any AbstractModelItemReport into one
 * SummaryReport, whatever its report name.
 */
package com.eviware.soapui.reporting.engine;

import java.util.Arrays;
import java.util.List;

import com.eviware.soapui.reporting.GeneratableReport;
import com.eviware.soapui.reporting.ModelItemReport;
import com.eviware.soapui.reporting.ReportEngine;
import com.eviware.soapui.reporting.reports.project.WsdlProjectReport;
import com.eviware.soapui.reporting.reports.support.AbstractModelItemReport;
import com.eviware.soapui.reporting.reports.testcase.WsdlTestCaseReport;
import com.eviware.soapui.reporting.reports.testsuite.WsdlTestSuiteReport;

/**
 * The built-in engine: a summary of the test case runs of a project, test suite or test case.
 */
public class SummaryReportEngine implements ReportEngine
{
	/**
	 * The report names this engine answers to: project, test suite and test case reports.
	 */
	private static final List<String> REPORTS = Arrays.asList( WsdlProjectReport.NAME, WsdlTestSuiteReport.NAME,
			WsdlTestCaseReport.NAME );

	public boolean isEnabled()
	{
		return true;
	}

	public boolean isReportSupported( String reportName )
	{
		// Compared ignoring case, so "project report" is supported too; a null name gives false.
		return REPORTS.stream().anyMatch( name -> name.equalsIgnoreCase( reportName ) );
	}

	public GeneratableReport[] getReports( ModelItemReport report )
	{
		// Other ModelItemReport types get an empty array rather than null, so the registry can add
		// it without a check.
		if( report instanceof AbstractModelItemReport )
			return new GeneratableReport[] { new SummaryReport( ( AbstractModelItemReport )report ) };
		return new GeneratableReport[0];
	}
}
