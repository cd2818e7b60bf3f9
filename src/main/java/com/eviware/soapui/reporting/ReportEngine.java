package com.eviware.soapui.reporting;

/**
 * A source of reports that can be generated from the results of a run.
 */
public interface ReportEngine
{
	boolean isEnabled();

	boolean isReportSupported( String reportName );

	/**
	 * The reports of this engine that can be made from the given results.
	 */
	GeneratableReport[] getReports( ModelItemReport report );
}
