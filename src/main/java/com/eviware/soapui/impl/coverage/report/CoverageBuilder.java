/*
 * Tracks which request targets of a project a test run reached and writes them as an HTML table.
 * init lists each target of each HTTP request step as not covered. afterStep, called as a run
 * listener, marks targets passed or failed. exportReport counts and writes the result. The three
 * methods are synchronized on the one shared map.
 */
package com.eviware.soapui.impl.coverage.report;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.support.http.HttpRequestTestStep;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.report.JUnitReportCollector;
import com.eviware.soapui.support.SoapUITools;

/**
 * Coverage of the project's request targets by a run: for each method and endpoint that a request
 * step of the project targets, whether a run sent it and whether the response passed the
 * step's assertions. Written as <code>coverage/index.html</code>.
 */
public class CoverageBuilder implements TestRunListener
{
	/**
	 * Key is "METHOD endpoint", so steps with the same method and endpoint share one entry; the
	 * value is "Not covered", "Passed" or "Failed". Insertion order keeps the project's step order
	 * in the report.
	 */
	private final Map<String, String> coverage = new LinkedHashMap<>();

	/**
	 * Lists every request target of the project as not covered yet.
	 */
	public synchronized void init( WsdlProject project )
	{
		// Starting over drops results from any earlier run.
		coverage.clear();
		for( WsdlTestSuite testSuite : project.getTestSuiteList() )
		{
			for( WsdlTestCase testCase : testSuite.getTestCaseList() )
			{
				for( WsdlTestStep step : testCase.getTestStepList() )
				{
					if( step instanceof HttpRequestTestStep )
						coverage.put( target( ( ( HttpRequestTestStep )step ).getHttpRequest() ), "Not covered" );
				}
			}
		}
	}

	public synchronized void afterStep( TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result )
	{
		if( result.getTestStep() instanceof HttpRequestTestStep )
		{
			// A target missing from init's list is still added here.
			String target = target( ( ( HttpRequestTestStep )result.getTestStep() ).getHttpRequest() );
			// Examples: Failed then Passed gives "Passed"; Passed then Failed stays "Passed".
			boolean ok = result.getStatus() == TestStepResult.TestStepStatus.OK;
			// a target counts as passed once any request to it has passed
			if( ok || !"Passed".equals( coverage.get( target ) ) )
				coverage.put( target, ok ? "Passed" : "Failed" );
		}
	}

	private static String target( AbstractHttpRequest<?> request )
	{
		return request.getMethod() + " " + request.getEndpoint();
	}

	public synchronized void exportReport( String folder, boolean openReport ) throws IOException
	{
		// A null folder writes under the working directory, in a "coverage" subfolder.
		File dir = new File( folder == null ? "." : folder, "coverage" );
		dir.mkdirs();
		// "Covered" means sent, whether it passed or failed; with 2 passed, 1 failed and 2 not
		// covered, the heading reads "3 of 5".
		long covered = coverage.values().stream().filter( status -> !"Not covered".equals( status ) ).count();
		StringBuilder html = new StringBuilder( "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Coverage</title></head><body>" )
				.append( "<h1>Coverage: " ).append( covered ).append( " of " ).append( coverage.size() )
				.append( " request targets</h1>\n<table border=\"1\"><tr><th>Target</th><th>Status</th></tr>\n" );
		// Targets are escaped because endpoints may hold HTML-special characters; the status
		// values are fixed words.
		for( Map.Entry<String, String> entry : coverage.entrySet() )
			html.append( "<tr><td>" ).append( JUnitReportCollector.escape( entry.getKey() ) ).append( "</td><td>" )
					.append( entry.getValue() ).append( "</td></tr>\n" );
		File file = new File( dir, "index.html" );
		Files.write( file.toPath(), html.append( "</table></body></html>\n" ).toString().getBytes( StandardCharsets.UTF_8 ) );
		// Opened through its file: URI.
		if( openReport )
			SoapUITools.openURL( file.toURI().toString() );
	}
}
