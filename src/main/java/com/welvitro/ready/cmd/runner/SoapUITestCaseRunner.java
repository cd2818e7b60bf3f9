/*
 * Command-line runner that loads a project from the file argument and runs its test cases: every
 * enabled one, the cases of a named suite, or a named case. It adds itself, plus a JUnit report
 * collector when -j is given, as run listeners on each test case only while that case runs, so the
 * per-step hooks can redirect endpoints and credentials and count steps. Runners of failed cases
 * are collected. After the run, reports are written and a summary is optionally printed, and the
 * result is false when any case failed unless -I was given.
 */
package com.welvitro.ready.cmd.runner;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.support.http.HttpRequestTestStep;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.project.ProjectFactoryRegistry;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.report.JUnitReportCollector;
import com.eviware.soapui.support.StringUtils;

/**
 * Runs the functional tests of a project: all of them, the test cases of one suite (-s) or one
 * test case (-c). Request steps can be pointed at another endpoint, host and credentials from the
 * command line. The run fails when a test case fails, unless errors are ignored (-I).
 */
public class SoapUITestCaseRunner extends AbstractSoapUIRunner implements TestRunListener
{
	/**
	 * Suite and case names from -s and -c, with "%20" turned into spaces; null when not given.
	 */
	private String testSuite;
	private String testCase;
	private String endpoint;
	private String host;
	private String username;
	private String password;
	private String domain;
	/**
	 * Only the exact value "Digest" selects the digest type; any other value falls back to text.
	 */
	private String wssPasswordType;
	private boolean printReport;
	private boolean junitReport;
	private boolean ignoreErrors;

	/**
	 * Null unless -j was given; runTests creates it before any case runs, so addListeners can
	 * attach it.
	 */
	private JUnitReportCollector reportCollector;
	/**
	 * One entry per test case whose runner ended FAILED; it feeds both the summary and the return
	 * value of runTests.
	 */
	private final List<TestCaseRunner> failedTests = new ArrayList<>();
	/**
	 * Totals across the whole run: cases are counted in runTestCase, steps and failed steps in
	 * afterStep.
	 */
	private int testCaseCount;
	private int testStepCount;
	private int failedStepCount;

	public SoapUITestCaseRunner( String title )
	{
		super( title );
	}

	@Override
	protected SoapUIOptions initCommandLineOptions()
	{
		SoapUIOptions options = new SoapUIOptions( getTitle() );
		options.addOption( "s", true, "Sets the TestSuite to run" );
		options.addOption( "c", true, "Sets the TestCase to run" );
		options.addOption( "e", true, "Sets the endpoint of the request steps" );
		options.addOption( "h", true, "Sets the host (host:port) of the request steps' endpoints" );
		options.addOption( "u", true, "Sets the username of the request steps" );
		options.addOption( "p", true, "Sets the password of the request steps" );
		options.addOption( "d", true, "Sets the domain of the request steps" );
		options.addOption( "w", true, "Sets the WSS password type of SOAP requests, 'Text' or 'Digest'" );
		options.addOption( "r", false, "Prints a summary report" );
		options.addOption( "j", false, "Writes JUnit-style reports" );
		options.addOption( "f", true, "Sets the output folder of the reports" );
		options.addOption( "I", false, "Ignores errors: the run succeeds even when tests fail" );
		options.addOption( "t", true, "Sets the settings file" );
		options.addOption( "x", true, "Sets the project password" );
		options.addOption( "v", true, "Sets the password of the settings file" );
		options.addOption( "i", false, "Enables the user interface of steps that have one" );
		options.addOption( "q", true, "Names the CI system the run was started from" );
		// -D and -P take key=value pairs split on '=' into two args, so getOptionProperties yields
		// a map, e.g. -Penv=test gives env mapped to test.
		options.addOption( Option.builder( "D" ).argName( "property=value" ).numberOfArgs( 2 ).valueSeparator()
				.desc( "Sets a system property" ).build() );
		options.addOption( Option.builder( "P" ).argName( "property=value" ).numberOfArgs( 2 ).valueSeparator()
				.desc( "Sets a project property" ).build() );
		return options;
	}

	@Override
	protected boolean processCommandLine( CommandLine line )
	{
		// An absent option leaves its field null, which later means no override or no selection.
		testSuite = line.hasOption( "s" ) ? getCommandLineOptionSubstSpace( line, "s" ) : null;
		testCase = line.hasOption( "c" ) ? getCommandLineOptionSubstSpace( line, "c" ) : null;
		endpoint = line.getOptionValue( "e" );
		host = line.getOptionValue( "h" );
		username = line.getOptionValue( "u" );
		password = line.getOptionValue( "p" );
		domain = line.getOptionValue( "d" );
		wssPasswordType = line.getOptionValue( "w" );
		printReport = line.hasOption( "r" );
		junitReport = line.hasOption( "j" );
		ignoreErrors = line.hasOption( "I" );
		setEnableUI( line.hasOption( "i" ) );
		if( line.hasOption( "f" ) )
			setOutputFolder( line.getOptionValue( "f" ) );
		if( line.hasOption( "t" ) )
			setSettingsFile( line.getOptionValue( "t" ) );
		if( line.hasOption( "x" ) )
			setProjectPassword( line.getOptionValue( "x" ) );
		if( line.hasOption( "v" ) )
			setSoapUISettingsPassword( line.getOptionValue( "v" ) );
		// Each option letter given is recorded once, followed by "true", for the analytics log.
		for( Option option : line.getOptions() )
			addParamForAnalytics( option.getOpt() );
		return true;
	}

	@Override
	protected boolean runRunner() throws Exception
	{
		return runTests();
	}

	/**
	 * Loads the project and runs the selected tests; false when a test failed and errors are not
	 * ignored.
	 */
	protected boolean runTests() throws Exception
	{
		// The project comes from the "wsdl" project factory, using the file argument and the -x
		// password.
		WsdlProject project = ( WsdlProject )ProjectFactoryRegistry.getProjectFactory( "wsdl" ).createNew( getProjectFile(),
				getProjectPassword() );
		if( project.isDisabled() )
			throw new Exception( "Failed to load project [" + getProjectFile() + "]: the project is disabled" );
		if( project.getEncryptionStatus() == WsdlProject.ProjectEncryptionStatus.DECRYPTION_FAILED )
			throw new Exception( "Failed to load project [" + getProjectFile() + "]: wrong password or no password supplied" );

		initProject( project );
		if( junitReport )
			reportCollector = new JUnitReportCollector();

		// With neither -s nor -c the whole project runs, skipping disabled suites and cases.
		if( testSuite == null && testCase == null )
		{
			runProject( project );
		}
		else
		{
			boolean found = false;
			// Suites are scanned in order. A suite named by -s runs even if it is disabled, and a
			// case named by -c runs even if disabled; without -s, a case name found in two suites
			// runs twice.
			for( WsdlTestSuite suite : project.getTestSuiteList() )
			{
				if( testSuite != null && !testSuite.equals( suite.getName() ) )
					continue;
				WsdlTestCase tc = testCase == null ? null : suite.getTestCaseByName( testCase );
				if( testCase == null )
					runSuite( suite );
				else if( tc != null )
					runTestCase( tc );
				// found turns true once a matching suite runs (no -c) or contains the case; e.g.
				// -s A -c X with X only in suite B leaves it false and throws.
				found |= testCase == null || tc != null;
			}
			if( !found )
				throw new Exception( "No TestSuite/TestCase found to run: suite [" + testSuite + "], case [" + testCase + "]" );
		}

		// Reports and the summary come before the failure check, so they are produced even when
		// cases failed.
		exportReports( project );
		if( printReport )
			printReport();

		if( !failedTests.isEmpty() )
		{
			StringBuilder message = new StringBuilder( "TestCases failed: " );
			for( TestCaseRunner failed : failedTests )
				message.append( "[" ).append( failed.getTestCase().getName() ).append( "] " );
			log.error( message.toString().trim() );
			// With -I the failures are only logged and the run still counts as a success.
			return ignoreErrors;
		}
		return true;
	}

	protected void initProject( WsdlProject project ) throws Exception
	{
		initProjectProperties( project );
	}

	protected void runProject( WsdlProject project )
	{
		for( WsdlTestSuite suite : project.getTestSuiteList() )
		{
			if( !suite.isDisabled() )
				runSuite( suite );
		}
	}

	protected void runSuite( WsdlTestSuite testSuite )
	{
		log.info( "Running TestSuite [{}]", testSuite.getName() );
		for( WsdlTestCase tc : testSuite.getTestCaseList() )
		{
			if( !tc.isDisabled() )
				runTestCase( tc );
		}
	}

	protected void runTestCase( WsdlTestCase testCase )
	{
		log.info( "Running TestCase [{}]", testCase.getName() );
		addListeners( testCase );
		try
		{
			WsdlTestCaseRunner runner = testCase.run();
			// Counted only when run returns normally; if it throws, the count is skipped but the
			// finally block still removes the listeners.
			testCaseCount++ ;
			if( runner.getStatus() == TestRunner.Status.FAILED )
			{
				failedTests.add( runner );
				log.error( "TestCase [{}] failed: {}", testCase.getName(), runner.getReason() );
			}
			else
			{
				log.info( "TestCase [{}] finished with status [{}] in {} ms", testCase.getName(), runner.getStatus(),
						runner.getTimeTaken() );
			}
		}
		finally
		{
			// Removing the listeners even on failure means a later run of the same case does not
			// receive them twice.
			removeListeners( testCase );
		}
	}

	protected void addListeners( TestCase tc )
	{
		tc.addTestRunListener( this );
		if( reportCollector != null )
			tc.addTestRunListener( reportCollector );
	}

	protected void removeListeners( TestCase tc )
	{
		tc.removeTestRunListener( this );
		if( reportCollector != null )
			tc.removeTestRunListener( reportCollector );
	}

	public void beforeStep( TestCaseRunner runner, TestCaseRunContext runContext, TestStep testStep )
	{
		// Called before each step of a listened case; only HTTP request steps get the command-line
		// overrides.
		log.info( "Running step [{}]", testStep.getName() );
		if( testStep instanceof HttpRequestTestStep )
			prepareRequestStep( ( HttpRequestTestStep )testStep );
	}

	public void afterStep( TestCaseRunner runner, TestCaseRunContext runContext, TestStepResult result )
	{
		testStepCount++ ;
		// Each failure message of the step is logged on its own line; passing steps only add to
		// the count.
		if( result.getStatus() == TestStepResult.TestStepStatus.FAILED )
		{
			failedStepCount++ ;
			for( String message : result.getMessages() )
				log.error( "Step [{}] failed: {}", result.getTestStep().getName(), message );
		}
	}

	/**
	 * Applies the endpoint (-e) or host (-h), and the credentials (-u, -p, -d, -w) given on the
	 * command line to the request of the step.
	 */
	protected void prepareRequestStep( HttpRequestTestStep requestStep )
	{
		AbstractHttpRequest<?> httpRequest = requestStep.getHttpRequest();
		// -e replaces the whole endpoint and wins over -h; -h swaps only the part between the
		// scheme's "://" and the first "/", e.g. host old:8080 with -h new:9090 keeps scheme and
		// path. Endpoints without a scheme prefix are left unchanged by the regex.
		if( StringUtils.hasContent( endpoint ) )
			httpRequest.setEndpoint( endpoint );
		else if( StringUtils.hasContent( host ) && StringUtils.hasContent( httpRequest.getEndpoint() ) )
			httpRequest.setEndpoint( httpRequest.getEndpoint().replaceFirst( "^(\\w+://)[^/]+", "$1" + host ) );
		// Credentials are set whenever given, even empty, unlike -e and -h, which need content.
		if( username != null )
			httpRequest.setUsername( username );
		if( password != null )
			httpRequest.setPassword( password );
		if( domain != null )
			httpRequest.setDomain( domain );
		// The WSS password type applies only to SOAP requests; it is ignored for other HTTP
		// requests.
		if( wssPasswordType != null && httpRequest instanceof WsdlRequest )
			( ( WsdlRequest )httpRequest ).setWssPasswordType( wssPasswordType.equals( "Digest" ) ? WsdlRequest.PW_TYPE_DIGEST
					: WsdlRequest.PW_TYPE_TEXT );
	}

	protected void exportReports( WsdlProject project ) throws Exception
	{
		if( reportCollector != null )
			exportJUnitReports( reportCollector, getAbsoluteOutputFolder( project ), project );
	}

	public void exportJUnitReports( JUnitReportCollector collector, String folder, WsdlProject project ) throws Exception
	{
		// Without -f the collector is given an empty folder string.
		collector.saveReports( folder == null ? "" : folder );
	}

	private void printReport()
	{
		System.out.println( getTitle() + " Summary" );
		System.out.println( "-----------------------------" );
		System.out.println( "Total TestCases: " + testCaseCount + " (" + failedTests.size() + " failed)" );
		System.out.println( "Total TestSteps: " + testStepCount + " (" + failedStepCount + " failed)" );
	}

	public List<TestCaseRunner> getFailedTests()
	{
		// Returns a copy, so callers cannot change the runner's own list.
		return new ArrayList<>( failedTests );
	}
}
