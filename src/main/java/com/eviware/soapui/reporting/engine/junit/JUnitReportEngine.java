/*
 * Turns the runs grouped by suite in a JUnitReportCollector into HTML pages under a junit
 * subfolder. For each suite it builds one case table and one summary row; in multi-page mode the
 * table goes to its own file linked from the index, otherwise it is appended below the summary
 * table of index.html. index.html is written last, so a write failure on a suite page ends the
 * method before the index exists.
 */
package com.eviware.soapui.reporting.engine.junit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.report.JUnitReportCollector;

/**
 * Renders the JUnit results of a run as HTML: <code>index.html</code> with a summary line per
 * suite, and the test cases either on the same page ("Single Page") or on one page per suite
 * ("Multiple Pages").
 */
public class JUnitReportEngine
{
	private static final Logger log = LoggerFactory.getLogger( JUnitReportEngine.class );
	/**
	 * Any other style, null included, gives the single-page layout.
	 */
	public static final String MULTIPLE_PAGES = "Multiple Pages";

	/**
	 * Writes the pages into <code>&lt;folder&gt;/junit</code> and returns the URL of the index, or
	 * null when the pages could not be written.
	 */
	public static String createReport( String folder, JUnitReportCollector report, WsdlProject project, String style )
	{
		// A null or empty folder means the working folder, e.g. "reports" gives reports/junit and
		// null gives ./junit.
		File dir = new File( folder == null || folder.isEmpty() ? "." : folder, "junit" );
		boolean multiplePages = MULTIPLE_PAGES.equals( style );
		try
		{
			dir.mkdirs();
			StringBuilder index = new StringBuilder( page( "JUnit results of " + project.getName() ) );
			index.append( "<table border=\"1\"><tr><th>Suite</th><th>Tests</th><th>Failures</th></tr>\n" );
			StringBuilder cases = new StringBuilder();
			for( Map.Entry<String, List<TestCaseRunner>> entry : report.getRunsBySuite().entrySet() )
			{
				// The escaped name is for display; the raw name goes to casesTable, which escapes
				// it itself, and into the file name.
				String suite = JUnitReportCollector.escape( entry.getKey() );
				String suiteTable = casesTable( entry.getKey(), entry.getValue() );
				// Counts only FAILED runs, the same rule as the failure count of the JUnit XML.
				long failures = entry.getValue().stream().filter( r -> r.getStatus() == TestRunner.Status.FAILED ).count();
				String name = suite;
				if( multiplePages )
				{
					// Same character replacement as the XML file names, e.g. "Login Tests" gives
					// suite-Login_Tests.html; suites whose names map to the same file overwrite
					// each other's page.
					String fileName = "suite-" + entry.getKey().replaceAll( "[^\\w.-]", "_" ) + ".html";
					write( new File( dir, fileName ), page( suite ) + suiteTable + "</body></html>\n" );
					name = "<a href=\"" + fileName + "\">" + suite + "</a>";
				}
				else
				{
					cases.append( suiteTable );
				}
				index.append( "<tr><td>" ).append( name ).append( "</td><td>" ).append( entry.getValue().size() )
						.append( "</td><td>" ).append( failures ).append( "</td></tr>\n" );
			}
			// In multi-page mode cases stays empty and the index holds only the summary table.
			index.append( "</table>\n" ).append( cases ).append( "</body></html>\n" );
			File indexFile = new File( dir, "index.html" );
			write( indexFile, index.toString() );
			return indexFile.toURI().toString();
		}
		catch( IOException e )
		{
			// Write failures are logged and reported as a null result instead of being thrown.
			log.error( "Could not write the JUnit HTML report to {}", dir, e );
			return null;
		}
	}

	private static String casesTable( String suite, List<TestCaseRunner> runs )
	{
		StringBuilder table = new StringBuilder( "<h2>" ).append( JUnitReportCollector.escape( suite ) )
				.append( "</h2>\n<table border=\"1\"><tr><th>Test case</th><th>Status</th><th>Time (ms)</th><th>Failure</th></tr>\n" );
		for( TestCaseRunner run : runs )
		{
			// Status is the enum's text; the failure cell is empty for runs without failed steps.
			table.append( "<tr><td>" ).append( JUnitReportCollector.escape( run.getTestCase().getName() ) ).append( "</td><td>" )
					.append( run.getStatus() ).append( "</td><td>" ).append( run.getTimeTaken() ).append( "</td><td><pre>" )
					.append( JUnitReportCollector.escape( JUnitReportCollector.failureText( run ) ) ).append( "</pre></td></tr>\n" );
		}
		return table.append( "</table>\n" ).toString();
	}

	private static String page( String title )
	{
		// Opens a page with the title both in the head and in an h1; callers append the body and
		// close body and html.
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>\n";
	}

	private static void write( File file, String content ) throws IOException
	{
		Files.write( file.toPath(), content.getBytes( StandardCharsets.UTF_8 ) );
	}
}
