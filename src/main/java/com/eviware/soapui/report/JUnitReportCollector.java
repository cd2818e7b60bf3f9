/*
 * Listens to test case runs and files each finished runner under its suite name, then turns those
 * groups into JUnit-style XML, one file per suite. afterRun and getRunsBySuite share the map under
 * the object's lock, and saveReports loops over a copy, so runs that finish while files are
 * written do not disturb the loop. toXml, failureText, seconds and escape build the text;
 * failureText and escape are also used by the HTML and summary reports.
 */
package com.eviware.soapui.report;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;

/**
 * Collects the test case runs it hears, per test suite, and writes them as JUnit XML reports (one
 * <code>TEST-&lt;suite&gt;.xml</code> per suite).
 */
public class JUnitReportCollector implements TestRunListener
{
	/**
	 * Keyed by suite name in the order each suite was first seen, so reports come out in run
	 * order; suites with equal names share one list.
	 */
	private final Map<String, List<TestCaseRunner>> runsBySuite = new LinkedHashMap<>();

	public synchronized void afterRun( TestCaseRunner testRunner, TestCaseRunContext runContext )
	{
		TestCase testCase = testRunner.getTestCase();
		// The runner itself is stored, and its results are only read later, when a report is
		// written.
		runsBySuite.computeIfAbsent( testCase.getTestSuite().getName(), k -> new ArrayList<>() ).add( testRunner );
	}

	public synchronized Map<String, List<TestCaseRunner>> getRunsBySuite()
	{
		// Returns a shallow copy: the map is new, but the lists inside are the live ones.
		return new LinkedHashMap<>( runsBySuite );
	}

	/**
	 * Writes one report per suite into the folder (the working folder for an empty name) and
	 * returns the files written.
	 */
	public List<File> saveReports( String folder ) throws IOException
	{
		// An empty name means the working folder; folder must not be null.
		File dir = new File( folder.isEmpty() ? "." : folder );
		// The result of mkdirs is ignored; if the folder cannot be made, the write below fails
		// with an IOException.
		dir.mkdirs();
		List<File> files = new ArrayList<>();
		for( Map.Entry<String, List<TestCaseRunner>> entry : getRunsBySuite().entrySet() )
		{
			// Every character other than a letter, digit, underscore, dot or hyphen becomes an
			// underscore, e.g. suite "Login Tests/v2" is written to TEST-Login_Tests_v2.xml; names
			// that map to the same file overwrite each other.
			File file = new File( dir, "TEST-" + entry.getKey().replaceAll( "[^\\w.-]", "_" ) + ".xml" );
			Files.write( file.toPath(), toXml( entry.getKey(), entry.getValue() ).getBytes( StandardCharsets.UTF_8 ) );
			files.add( file );
		}
		return files;
	}

	/**
	 * Builds the testcase elements first, counting failures and summing times, because the
	 * testsuite element that wraps them needs those totals in its attributes.
	 */
	static String toXml( String suite, List<TestCaseRunner> runs )
	{
		int failures = 0;
		long time = 0;
		StringBuilder cases = new StringBuilder();
		for( TestCaseRunner run : runs )
		{
			time += run.getTimeTaken();
			cases.append( "  <testcase name=\"" ).append( escape( run.getTestCase().getName() ) ).append( "\" time=\"" )
					.append( seconds( run.getTimeTaken() ) ).append( "\"" );
			// Only FAILED runs get a failure element; every other status is written as a passed
			// case, and errors is always 0.
			if( run.getStatus() == TestRunner.Status.FAILED )
			{
				failures++ ;
				// The message attribute is the runner's reason (the text "null" when there is
				// none); the element body lists the failed steps' messages.
				cases.append( ">\n    <failure message=\"" ).append( escape( String.valueOf( run.getReason() ) ) )
						.append( "\" type=\"Failure\">" ).append( escape( failureText( run ) ) )
						.append( "</failure>\n  </testcase>\n" );
			}
			else
			{
				cases.append( "/>\n" );
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testsuite name=\"" + escape( suite ) + "\" tests=\""
				+ runs.size() + "\" failures=\"" + failures + "\" errors=\"0\" time=\"" + seconds( time ) + "\">\n" + cases
				+ "</testsuite>\n";
	}

	/**
	 * The messages of the failed steps of a run, one line each, prefixed with the step name.
	 */
	public static String failureText( TestCaseRunner run )
	{
		StringBuilder text = new StringBuilder();
		for( TestStepResult result : run.getResults() )
		{
			// Steps with any other status add nothing, so a run without failed steps gives an
			// empty string.
			if( result.getStatus() == TestStepResult.TestStepStatus.FAILED )
			{
				for( String message : result.getMessages() )
					text.append( result.getTestStep().getName() ).append( ": " ).append( message ).append( '\n' );
			}
		}
		return text.toString();
	}

	static String seconds( long millis )
	{
		// Locale.ROOT keeps a dot as the decimal mark whatever the default locale; e.g. 1234 ms
		// gives 1.234 and 5 ms gives 0.005.
		return String.format( Locale.ROOT, "%.3f", millis / 1000.0 );
	}

	public static String escape( String text )
	{
		// The ampersand is replaced first so the ampersands of the entities added after it are not
		// escaped again; apostrophes stay as they are, which suffices for the double-quoted
		// attributes and element text built here.
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
	}
}
