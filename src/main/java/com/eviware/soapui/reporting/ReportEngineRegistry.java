/*
 * Keeps the program's report engines in a static list that starts with the summary engine, and
 * gathers the reports of each enabled engine for one set of run results.
 */
package com.eviware.soapui.reporting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.eviware.soapui.reporting.engine.SummaryReportEngine;

/**
 * The report engines of the program.
 */
public final class ReportEngineRegistry
{
	/**
	 * Holds only the summary engine; nothing in this class adds to the list.
	 */
	private static final List<ReportEngine> engines = new ArrayList<>( Arrays.asList( new SummaryReportEngine() ) );

	private ReportEngineRegistry()
	{
	}

	public static List<ReportEngine> getEngines()
	{
		// Callers get a copy, so changing it does not change the registry.
		return new ArrayList<>( engines );
	}

	/**
	 * The reports of every enabled engine for the given results.
	 */
	public static GeneratableReport[] getAvailableReports( ModelItemReport report )
	{
		List<GeneratableReport> result = new ArrayList<>();
		for( ReportEngine engine : engines )
		{
			// Disabled engines are skipped entirely; reports come back in engine order.
			if( engine.isEnabled() )
				result.addAll( Arrays.asList( engine.getReports( report ) ) );
		}
		return result.toArray( new GeneratableReport[0] );
	}
}
