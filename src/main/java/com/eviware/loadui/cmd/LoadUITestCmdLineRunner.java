/*
 * Runs a project's load test on this machine and reports per-step statistics. start finds the load
 * test, resolves its test case, user count and limits, then gives each virtual user its own task
 * in a fixed thread pool. Each task runs the test case repeatedly and feeds every runner result
 * into one shared Statistics object, whose synchronized methods let the users add results at the
 * same time. The calling thread polls the pool every 100 ms and raises a shared stop flag once the
 * timeout has passed. Only after every user has finished does it print the summary and write the
 * report files; checkAgents separately probes agent addresses over TCP.
 */
package com.eviware.loadui.cmd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.eviware.loadui.util.StringUtils;
import com.eviware.soapui.config.LoadTestConfig;
import com.eviware.soapui.impl.support.EndpointSupportPro;
import com.eviware.soapui.impl.support.http.HttpRequestTestStep;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.environment.Endpoint;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * The load engine of the command line. A load test of the project (a <code>loadTest</code>
 * element) names a test case that its virtual users run over and over on this machine until a
 * limit is reached: seconds, requests (test case runs) or failed requests, or the timeout. The
 * statistics per test step (count, minimum, maximum and average time, errors) are printed and
 * written to the reports folder.
 */
public class LoadUITestCmdLineRunner
{
	private static final Logger log = LoggerFactory.getLogger( LoadUITestCmdLineRunner.class );
	/**
	 * Milliseconds that checkAgents waits for each agent's connection before counting that agent
	 * as not available.
	 */
	static final int CONNECT_TIMEOUT_MS = 5000;

	/**
	 * Runs the load test and returns whether it passed: not stopped by the timeout, and with fewer
	 * failures than its failure limit (with no such limit: without failures).
	 */
	public boolean start( LoadUITestParams params, WsdlProject project ) throws Exception
	{
		LoadTestConfig loadTest = findLoadTest( project, params.getLoadTestName() );
		WsdlTestSuite suite = project.getTestSuiteByName( loadTest.getTestSuite() );
		// A missing suite and a missing case both end in the same IllegalArgumentException below.
		WsdlTestCase testCase = suite == null ? null : suite.getTestCaseByName( loadTest.getTestCase() );
		if( testCase == null )
			throw new IllegalArgumentException( "Load test [" + loadTest.getName() + "] targets no test case of the project" );
		if( params.getAgents() != null && !params.getAgents().isEmpty() && !Boolean.TRUE.equals( params.getLocal() ) )
			log.warn( "Remote agents are not driven by this engine; load test [{}] runs on this machine", loadTest.getName() );
		if( StringUtils.hasContent( params.getEnvironment() ) )
			applyEnvironment( testCase, params.getEnvironment() );
		// Global properties are added before any user starts, so expansions in every run already
		// see them.
		if( params.getGlobalProperties() != null )
			PropertyExpander.getGlobalProperties().putAll( params.getGlobalProperties() );

		// The command-line user count wins over the load test's own count, which wins over 1;
		// Executors.newFixedThreadPool below rejects a count of 0 or less with
		// IllegalArgumentException.
		int users = StringUtils.hasContent( params.getUsers() ) ? Integer.parseInt( params.getUsers().trim() )
				: loadTest.isSetUsers() ? loadTest.getUsers() : 1;
		// Indexes 0, 1 and 2 of the limits are seconds, requests and failures. For example, limits
		// {"60", "", "5"} give 60 seconds and 5 failures, while the empty entry falls back to the
		// load test's request limit or 0. A value of 0 means no limit.
		long seconds = limit( params.getLimits(), 0, loadTest.isSetDurationLimit() ? loadTest.getDurationLimit() : 0 );
		long requests = limit( params.getLimits(), 1, loadTest.isSetRequestLimit() ? loadTest.getRequestLimit() : 0 );
		long failures = limit( params.getLimits(), 2, loadTest.isSetFailureLimit() ? loadTest.getFailureLimit() : 0 );

		// The single Statistics object is shared by all user threads and by the reporting code
		// after the run.
		Statistics statistics = new Statistics( params.getRawDataExport() );
		// Only the timeout check below sets this flag; each user tests it before starting another
		// run.
		AtomicBoolean stop = new AtomicBoolean();
		// Counts the requests taken by all users together, so the request limit holds across
		// threads.
		AtomicLong started = new AtomicLong();
		long start = System.currentTimeMillis();
		// Without a time limit the end is Long.MAX_VALUE, so the time check in the user loop never
		// ends a user; with 30 seconds the end is start + 30000 ms.
		long end = seconds > 0 ? start + seconds * 1000 : Long.MAX_VALUE;
		System.out.printf( "Running load test [%s]: %d users on [%s]%n", loadTest.getName(), users, testCase.getName() );

		ExecutorService executor = Executors.newFixedThreadPool( users );
		for( int i = 0; i < users; i++ )
		{
			executor.submit( () -> {
				// a user takes a request before running it, so the request limit is never passed;
				// without a time or request limit each user runs the test case once
				while( !stop.get() && ( requests == 0 || started.incrementAndGet() <= requests ) )
				{
					// Each run is recorded before the limits are checked, so the run that reaches
					// a limit is still counted.
					statistics.add( testCase.run() );
					// The failure limit reads the shared failure count, so one user's failures
					// also stop the other users at their next check.
					if( seconds == 0 && requests == 0 || System.currentTimeMillis() >= end || failures > 0
							&& statistics.getFailures() >= failures )
						break;
				}
			} );
		}
		// No new tasks are accepted, so awaitTermination below returns true once every user loop
		// has ended.
		executor.shutdown();
		boolean timedOut = false;
		// The timeout is given in seconds; null means the loop waits for the users however long
		// they take.
		long timeout = params.getTimeout() == null ? Long.MAX_VALUE : params.getTimeout() * 1000;
		while( !executor.awaitTermination( 100, TimeUnit.MILLISECONDS ) )
		{
			// The check runs on every 100 ms poll, so the stop flag is raised within about 100 ms
			// after the timeout. Users that are mid-run still finish that run unless abort
			// interrupts them.
			if( System.currentTimeMillis() - start >= timeout )
			{
				timedOut = true;
				stop.set( true );
				// Only an abort value of "true" (in any letter case) interrupts the running users
				// through shutdownNow; otherwise they stop after their current run. Either way the
				// loop keeps waiting until all users have ended.
				if( Boolean.parseBoolean( params.getAbort() ) )
					executor.shutdownNow();
			}
		}

		// All users have ended here, so the summary and reports below read final counts.
		System.out.print( statistics.toText( loadTest.getName(), System.currentTimeMillis() - start ) );
		writeReports( params, loadTest.getName(), statistics );
		if( timedOut )
			log.error( "Load test [{}] stopped by the timeout of {} s", loadTest.getName(), params.getTimeout() );
		// With a failure limit of 5, four failures pass and five fail; without a failure limit a
		// single failure fails the run. A timeout fails the run in either case.
		return !timedOut && ( failures > 0 ? statistics.getFailures() < failures : statistics.getFailures() == 0 );
	}

	private static LoadTestConfig findLoadTest( WsdlProject project, String name )
	{
		for( LoadTestConfig loadTest : project.getConfig().getLoadTestList() )
		{
			// A null name picks the project's first load test.
			if( name == null || name.equals( loadTest.getName() ) )
				return loadTest;
		}
		throw new IllegalArgumentException( name == null ? "The project has no load test" : "No load test [" + name
				+ "] in the project" );
	}

	private static long limit( String[] limits, int index, long fallback )
	{
		// Missing, short or blank limit arrays fall back to the load test's value; a non-numeric
		// entry throws NumberFormatException.
		return limits != null && limits.length > index && StringUtils.hasContent( limits[index] ) ? Long
				.parseLong( limits[index].trim() ) : fallback;
	}

	private static void applyEnvironment( WsdlTestCase testCase, String environment )
	{
		for( WsdlTestStep step : testCase.getTestStepList() )
		{
			if( step instanceof HttpRequestTestStep )
			{
				// Only HTTP request steps are changed. A step keeps its endpoint when the
				// environment gives no endpoint or an empty one.
				Endpoint endpoint = EndpointSupportPro.getRequestEndpoint( ( ( HttpRequestTestStep )step ).getHttpRequest(),
						environment );
				if( endpoint != null && StringUtils.hasContent( endpoint.getConfig().getStringValue() ) )
					( ( HttpRequestTestStep )step ).getHttpRequest().setEndpoint( endpoint.getConfig().getStringValue() );
			}
		}
	}

	private void writeReports( LoadUITestParams params, String name, Statistics statistics ) throws IOException,
			DocumentException
	{
		// Without a reports directory the files go to the working directory; mkdirs creates any
		// missing folders.
		File dir = new File( StringUtils.hasContent( params.getReportsDirectory() ) ? params.getReportsDirectory() : "." );
		dir.mkdirs();
		// Characters other than letters, digits, underscore, dot and dash become underscores, so
		// "My test/1" gives the base name "My_test_1".
		String base = name.replaceAll( "[^\\w.-]", "_" );
		LoadUITestParams.ReportFormat format = params.getReportsFormat() == null ? LoadUITestParams.ReportFormat
				.getDefault() : params.getReportsFormat();
		// For example, base "My_test_1" in PDF format gives the file My_test_1-statistics.pdf.
		File file = new File( dir, base + "-statistics." + format.name().toLowerCase( Locale.ROOT ) );
		switch( format )
		{
		case PDF :
			writePdf( file, name, statistics );
			break;
		case HTML :
			write( file, statistics.toHtml( name ) );
			break;
		case XML :
			write( file, statistics.toXml( name ) );
			break;
		case CSV :
			write( file, statistics.toCsv() );
			break;
		default :
			log.warn( "Unknown report format; no statistics file is written" );
			file = null;
		}
		if( file != null )
			log.info( "Statistics of load test [{}] written to {}", name, file.getAbsolutePath() );
		// Grouping by assertions also turns on the JUnit report, even when the JUnit report itself
		// is not requested.
		if( params.getGenerateJUnitReport() || params.getGroupJUnitReportByAssertions() )
			write( new File( dir, "TEST-" + base + ".xml" ),
					statistics.toJUnit( name, params.getGroupJUnitReportByAssertions() ) );
		// The keys of raw came from the raw-data export properties, so each key has a file name
		// there; relative names resolve against the reports directory.
		for( Map.Entry<String, StringBuilder> raw : statistics.raw.entrySet() )
			write( dir.toPath().resolve( params.getRawDataExport().getProperty( raw.getKey() ) ).toFile(), raw.getValue()
					.toString() );
	}

	private static void writePdf( File file, String name, Statistics statistics ) throws IOException, DocumentException
	{
		Document document = new Document();
		try( OutputStream out = new FileOutputStream( file ) )
		{
			PdfWriter.getInstance( document, out );
			document.open();
			document.add( new Paragraph( "Statistics of load test " + name ) );
			// The table has one column per entry of COLUMNS, and each row from rows() fills
			// exactly one table row.
			PdfPTable table = new PdfPTable( Statistics.COLUMNS.length );
			for( String column : Statistics.COLUMNS )
				table.addCell( column );
			for( String[] row : statistics.rows() )
			{
				for( String cell : row )
					table.addCell( cell );
			}
			document.add( table );
			// The document is closed inside the try block, so the PDF is completed before the
			// stream closes.
			document.close();
		}
	}

	private static void write( File file, String text ) throws IOException
	{
		Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
	}

	/**
	 * Tries a TCP connection to each agent and prints whether it is reachable; true when all are.
	 */
	public boolean checkAgents( Map<String, Integer> agents )
	{
		// An empty agent map leaves this true.
		boolean allAvailable = true;
		for( Map.Entry<String, Integer> agent : agents.entrySet() )
		{
			boolean available;
			try( Socket socket = new Socket() )
			{
				// Any IOException, including a connect timeout after CONNECT_TIMEOUT_MS, marks the
				// agent as not available instead of ending the check.
				socket.connect( new InetSocketAddress( agent.getKey(), agent.getValue() ), CONNECT_TIMEOUT_MS );
				available = true;
			}
			catch( IOException e )
			{
				available = false;
			}
			System.out.printf( "Agent %s:%d is %s%n", agent.getKey(), agent.getValue(), available ? "available"
					: "not available" );
			// Every agent is still probed and printed after one has failed.
			allAvailable &= available;
		}
		return allAvailable;
	}

	/**
	 * Times and errors per test step, and the count of test case runs (requests) and failed runs;
	 * the failed runs per assertion of a step, and each run of the steps whose raw data is exported.
	 */
	static class Statistics
	{
		static final String[] COLUMNS = { "Step", "Count", "Min (ms)", "Max (ms)", "Avg (ms)", "Errors" };

		/**
		 * A LinkedHashMap keeps the steps in the order they were first seen, and all reports list
		 * them in that order.
		 */
		private final Map<String, long[]> steps = new LinkedHashMap<>();
		/**
		 * Maps a step name to each failed assertion's bracketed name and the number of runs in
		 * which it failed.
		 */
		private final Map<String, Map<String, Long>> assertions = new HashMap<>();
		/**
		 * Only the steps named in the export properties get an entry, each starting with a CSV
		 * header line.
		 */
		private final Map<String, StringBuilder> raw = new HashMap<>();
		private long requests;
		private long failures;

		Statistics( Properties rawDataExport )
		{
			if( rawDataExport != null )
				for( String step : rawDataExport.stringPropertyNames() )
					raw.put( step, new StringBuilder( "Timestamp,Time (ms),Status\n" ) );
		}

		/**
		 * Synchronized because every user thread calls this with its own runner.
		 */
		synchronized void add( WsdlTestCaseRunner run )
		{
			requests++ ;
			if( run.getStatus() == WsdlTestCaseRunner.Status.FAILED )
				failures++ ;
			for( TestStepResult result : run.getResults() )
			{
				// count, min, max, total, errors
				long[] s = steps.computeIfAbsent( result.getTestStep().getName(), k -> new long[] { 0, Long.MAX_VALUE, 0, 0, 0 } );
				s[0]++ ;
				s[1] = Math.min( s[1], result.getTimeTaken() );
				s[2] = Math.max( s[2], result.getTimeTaken() );
				s[3] += result.getTimeTaken();
				if( result.getStatus() == TestStepResult.TestStepStatus.FAILED )
				{
					s[4]++ ;
					// an assertion's messages begin with its name in brackets
					Set<String> failed = new LinkedHashSet<>();
					for( String message : result.getMessages() )
						if( message.startsWith( "[" ) && message.indexOf( ']' ) > 0 && !message.endsWith( " passed" ) )
							failed.add( message.substring( 0, message.indexOf( ']' ) + 1 ) );
					for( String assertion : failed )
						assertions.computeIfAbsent( result.getTestStep().getName(), k -> new LinkedHashMap<>() ).merge( assertion,
								1L, Long::sum );
				}
				// Only the exported steps have a buffer here.
				StringBuilder samples = raw.get( result.getTestStep().getName() );
				if( samples != null )
					samples.append( result.getTimeStamp() ).append( ',' ).append( result.getTimeTaken() ).append( ',' )
							.append( result.getStatus() ).append( '\n' );
			}
		}

		synchronized long getRequests()
		{
			return requests;
		}

		synchronized long getFailures()
		{
			return failures;
		}

		synchronized List<String[]> rows()
		{
			List<String[]> rows = new ArrayList<>();
			for( Map.Entry<String, long[]> entry : steps.entrySet() )
			{
				long[] s = entry.getValue();
				// The average uses total divided by count with one decimal and a dot separator: a
				// total of 250 ms over 4 runs gives "62.5".
				rows.add( new String[] { entry.getKey(), String.valueOf( s[0] ), String.valueOf( s[1] ), String.valueOf( s[2] ),
						String.format( Locale.ROOT, "%.1f", ( double )s[3] / s[0] ), String.valueOf( s[4] ) } );
			}
			return rows;
		}

		String toText( String name, long timeTaken )
		{
			// Each getter and rows() locks separately; the run has ended by the time start calls
			// this, so the numbers agree.
			StringBuilder text = new StringBuilder( String.format( "Load test [%s]: %d requests, %d failed, %d ms%n", name,
					getRequests(), getFailures(), timeTaken ) );
			text.append( String.join( "\t", COLUMNS ) ).append( System.lineSeparator() );
			for( String[] row : rows() )
				text.append( String.join( "\t", row ) ).append( System.lineSeparator() );
			return text.toString();
		}

		String toCsv()
		{
			StringBuilder csv = new StringBuilder( String.join( ",", COLUMNS ) ).append( '\n' );
			for( String[] row : rows() )
				csv.append( '"' ).append( row[0].replace( "\"", "\"\"" ) ).append( "\"," )
						.append( String.join( ",", java.util.Arrays.copyOfRange( row, 1, row.length ) ) ).append( '\n' );
			return csv.toString();
		}

		String toXml( String name )
		{
			StringBuilder xml = new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<statistics loadTest=\"" )
					.append( escape( name ) ).append( "\" requests=\"" ).append( getRequests() ).append( "\" failures=\"" )
					.append( getFailures() ).append( "\">\n" );
			for( String[] row : rows() )
				xml.append( "  <step name=\"" ).append( escape( row[0] ) ).append( "\" count=\"" ).append( row[1] )
						.append( "\" min=\"" ).append( row[2] ).append( "\" max=\"" ).append( row[3] ).append( "\" avg=\"" )
						.append( row[4] ).append( "\" errors=\"" ).append( row[5] ).append( "\"/>\n" );
			return xml.append( "</statistics>\n" ).toString();
		}

		String toHtml( String name )
		{
			StringBuilder html = new StringBuilder( "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" )
					.append( escape( name ) ).append( "</title></head><body><table border=\"1\"><tr>" );
			for( String column : COLUMNS )
				html.append( "<th>" ).append( column ).append( "</th>" );
			html.append( "</tr>\n" );
			for( String[] row : rows() )
			{
				html.append( "<tr>" );
				for( String cell : row )
					html.append( "<td>" ).append( escape( cell ) ).append( "</td>" );
				html.append( "</tr>\n" );
			}
			return html.append( "</table></body></html>\n" ).toString();
		}

		/**
		 * One test case per step, failed when the step had errors; by assertions, a step whose
		 * assertions failed has instead one test case per failed assertion.
		 */
		synchronized String toJUnit( String name, boolean byAssertions )
		{
			List<String[]> rows = new ArrayList<>();
			for( String[] row : rows() )
			{
				if( !byAssertions || !assertions.containsKey( row[0] ) )
					rows.add( row );
				else
					for( Map.Entry<String, Long> assertion : assertions.get( row[0] ).entrySet() )
						rows.add( new String[] { row[0] + " " + assertion.getKey(), row[1], row[2], row[3], row[4],
								String.valueOf( assertion.getValue() ) } );
			}
			// Rows whose errors cell is not "0" count as failures in the suite's failures
			// attribute.
			long failed = rows.stream().filter( row -> !"0".equals( row[5] ) ).count();
			StringBuilder xml = new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testsuite name=\"" )
					.append( escape( name ) ).append( "\" tests=\"" ).append( rows.size() ).append( "\" failures=\"" )
					.append( failed ).append( "\" errors=\"0\">\n" );
			for( String[] row : rows )
			{
				xml.append( "  <testcase name=\"" ).append( escape( row[0] ) ).append( "\"" );
				if( "0".equals( row[5] ) )
					xml.append( "/>\n" );
				else
					xml.append( "><failure message=\"" ).append( row[5] ).append( " of " ).append( row[1] )
							.append( " runs failed\"/></testcase>\n" );
			}
			return xml.append( "</testsuite>\n" ).toString();
		}

		private static String escape( String text )
		{
			// The ampersand is replaced first, so the entities added afterwards are not escaped
			// again; "a<b" gives "a&lt;b".
			return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
		}
	}
}
