package com.eviware.loadui.cmd;

import java.util.Map;
import java.util.Properties;

/**
 * What a load test run from the command line is given.
 */
public interface LoadUITestParams
{
	enum ReportFormat
	{
		PDF, HTML, XML, CSV, UNKNOWN;

		public static ReportFormat getDefault()
		{
			return PDF;
		}
	}

	/**
	 * The agents by address, each with the scenarios to run on it (null for all).
	 */
	Map<String, String[]> getAgents();

	/**
	 * Seconds after which the run is stopped, or null for none.
	 */
	Long getTimeout();

	Boolean getLocal();

	String getEnvironment();

	String getUsers();

	/**
	 * Seconds, requests and failures after which the test stops ("0" or missing for none).
	 */
	String[] getLimits();

	String getReportsDirectory();

	ReportFormat getReportsFormat();

	String getAbort();

	String getLoadTestName();

	boolean getGenerateJUnitReport();

	/**
	 * The JUnit report has a test case per failed assertion rather than per step.
	 */
	boolean getGroupJUnitReportByAssertions();

	/**
	 * Global properties for property expansion (<code>${#Global#name}</code>).
	 */
	Properties getGlobalProperties();

	/**
	 * Step name to the file its raw data (one line per run) is written to.
	 */
	Properties getRawDataExport();
}
