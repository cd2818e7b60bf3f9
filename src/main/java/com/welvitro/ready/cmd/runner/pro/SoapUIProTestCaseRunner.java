/*
 * Wraps the base test case runner with licence checks, extra command-line options and per-run
 * reporting. processCommandLine stores report, coverage, environment and Slack settings in fields
 * before delegating to the base class. runRunner runs the licence checks and only then delegates.
 * initProject activates the environment and sets up coverage. Each run method builds a report
 * object before running and generates files from it afterwards. beforeStep and afterStep apply and
 * then reset the environment on JDBC steps, and prepareRequestStep copies environment endpoint
 * settings onto HTTP requests.
 */
package com.welvitro.ready.cmd.runner.pro;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.StandaloneSoapUICore;
import com.eviware.soapui.impl.coverage.report.CoverageBuilder;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.support.EndpointSupportPro;
import com.eviware.soapui.impl.support.http.HttpRequestTestStep;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.WsdlTestCasePro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.WsdlTestSuitePro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.ProJdbcRequestTestStep;
import com.eviware.soapui.model.environment.Endpoint;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.report.JUnitReportCollector;
import com.eviware.soapui.reporting.GeneratableReport;
import com.eviware.soapui.reporting.ModelItemReport;
import com.eviware.soapui.reporting.ReportEngine;
import com.eviware.soapui.reporting.ReportEngineRegistry;
import com.eviware.soapui.reporting.engine.junit.JUnitReportEngine;
import com.eviware.soapui.reporting.reports.project.WsdlProjectReport;
import com.eviware.soapui.reporting.reports.testcase.WsdlTestCaseReport;
import com.eviware.soapui.reporting.reports.testsuite.WsdlTestSuiteReport;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.SoapUIException;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Injector;
import com.welvitro.ready.cmd.CommandLineModule;
import com.welvitro.ready.cmd.RunnerProductInfo;
import com.welvitro.ready.cmd.runner.AbstractSoapUIRunner;
import com.welvitro.ready.cmd.runner.SoapUITestCaseRunner;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.license.util.LicenseFileUtil;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.security.AccessController;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class SoapUIProTestCaseRunner extends SoapUITestCaseRunner
{
	private static final String REPORT_OPTION = "R";
	/**
	 * Set by -o; when true, every generated report URL and coverage report is opened after it is
	 * written.
	 */
	private boolean openReport;

	private static final MessageSupport messages = MessageSupport.getMessages( SoapUIProTestCaseRunner.class );
	private static final MessageSupport reportMessages = MessageSupport.getMessages( GeneratableReport.class );
	/**
	 * Logged, and the run refused, when a container is detected and the SoapUIPro licence manager
	 * does not hold a floating licence.
	 */
	private static final String FLOATING_LICENSE_MESSAGE = "Running " + LicensedModule.SoapUIPro.getModernName()
			+ " in a container requires a floating license. Please point the image to the location of a floating license server.";

	/**
	 * Stays null unless -g was given; every coverage step (listener registration, project init,
	 * export) is skipped while it is null.
	 */
	private CoverageBuilder coverageBuilder = null;
	/**
	 * Null means the run methods build no report object; otherwise it is matched
	 * case-insensitively against the available report names in generateReports.
	 */
	private String reportName;
	/**
	 * Always upper-cased; processCommandLine sets it to a single "PDF" whenever -F is absent.
	 */
	private String[] reportFormats;
	/**
	 * Null or empty means no environment is activated and JDBC steps are left alone.
	 */
	private String environment;

	public SoapUIProTestCaseRunner()
	{
		this( ReadyApiCoreModule.READY_API_TITLE + " TestCase Runner" );
	}

	public SoapUIProTestCaseRunner( String name )
	{
		super( name );
	}

	public static void main( String[] args ) throws Exception
	{
		RunnerProductInfo.setRunnerName( "TestCaseRunner" );
		// The value returned by runFromCommandLine becomes the process exit code.
		System.exit( new SoapUIProTestCaseRunner().init( args ) );
	}

	public int init( String[] args ) throws IOException, InvalidLicenseException
	{
		return runFromCommandLine( args );
	}

	@Override
	public boolean runRunner() throws Exception
	{
		// The container check comes first, so a container without a floating licence fails even if
		// a valid local licence exists.
		LicenseManagerServiceFactory licenseManagerServiceFactory = LicenseManagerServiceFactory.getInstance();
		if( licenseManagerServiceFactory != null && LicenseCheckUtils.isDockerEnvironment()
				&& !licenseManagerServiceFactory.getLicenseManager( LicensedModule.SoapUIPro ).isFloatingLicense() )
		{
			log.error( FLOATING_LICENSE_MESSAGE );
			return false;
		}

		// When no valid licence is found, the licence file path is read once and installed
		// headlessly, at most twice: first as a bundle licence if the file covers the bundle, then
		// as a SoapUIPro licence if the check still fails.
		if( !LicenseManagerServiceFactory.isValidSoapUIProLicensePresent() )
		{
			if( licenseManagerServiceFactory != null )
			{
				String file = CommandLineUtils.readLicenseFilePath( LicensedModule.SoapUIPro );

				// install as bundle license if the license file covers the bundle
				if( LicenseFileUtil.getLicensedModulesForFile( file ).contains( LicensedModule.ReadyAPIBundle ) )
				{
					licenseManagerServiceFactory.getLicenseManager( LicensedModule.ReadyAPIBundle )
							.installLicenseInHeadlessMode( file );
				}

				// A bundle install can already satisfy the SoapUIPro check, so the SoapUIPro
				// install only happens if it is still missing.
				if( !LicenseManagerServiceFactory.isValidSoapUIProLicensePresent() )
				{
					licenseManagerServiceFactory.getLicenseManager( LicensedModule.SoapUIPro )
							.installLicenseInHeadlessMode( file );
				}
			}
			// This re-check also covers a null factory, where nothing could be installed;
			// returning false stops the run before super.runRunner is reached.
			if( !LicenseManagerServiceFactory.isValidSoapUIProLicensePresent() )
			{
				log.error( messages.get( "SoapUIProTestCaseRunner.log.LicenseProblem" ));
				return false;
			}
		}
		return super.runRunner();
	}

	@Override
	protected AbstractSoapUIRunner.SoapUIOptions initCommandLineOptions()
	{
		AbstractSoapUIRunner.SoapUIOptions options = super.initCommandLineOptions();

		options.addOption( "o", false, "Opens generated report(s) in a browser" );
		options.addOption( "g", false, "Sets the output to include Coverage HTML reports" );
		options.addOption( REPORT_OPTION, true, "Report to Generate" );
		// Built with the builder so the description comes from the localized message bundle.
		options.addOption( Option.builder( "F" ).hasArg()
				.desc( messages.get( "SoapUIProTestCaseRunner.options.ReportFormat" ) ).build() );
		options.addOption( "E", true, "Sets the environment" );
		options.addOption( "W", true, "Sets the Slack access token and channel" );

		return options;
	}

	@Override
	protected com.google.inject.Module[] modulesToInstall()
	{
		CommandLineModule cmdModule = new CommandLineModule( cmd, getSettingsFile(), getSoapUISettingsPassword() );
		// With the UI enabled, the module is told it is not running as a pure command line.
		if( isEnableUI() )
		{
			cmdModule.setCommandLine( false );
		}
		return new com.google.inject.Module[] { cmdModule };
	}

	@Override
	protected boolean processCommandLine( CommandLine line )
	{
		// The setters below run before super.processCommandLine, so these fields are already set
		// when the base class processes its own options.
		if( line.hasOption( "q" ) )
		{
			System.setProperty( "StartedFromCISystem", line.getOptionValue( "q" ) );
		}
		if( line.hasOption( "o" ) )
			setOpenReport( true );

		if( line.hasOption( "g" ) )
			initCoverageBuilder();

		if( line.hasOption( REPORT_OPTION ) )
			setReportName( line.getOptionValue( REPORT_OPTION ) );

		if( line.hasOption( "F" ) )
		{
			// A comma-separated value such as "pdf,html" becomes ["pdf","html"], which
			// setReportFormats upper-cases to ["PDF","HTML"].
			setReportFormats( line.getOptionValue( "F" ).split( "," ) );
		}
		else
		{
			setReportFormats( new String[] { "PDF" } );
		}

		if( line.hasOption( "E" ) )
		{
			setEnvironment( getCommandLineOptionSubstSpace( line, "E" ) );
		}

		if( line.hasOption( "W" ) )
		{
			sendOnSlack( line.getOptionValue( "W" ) );
		}

		return super.processCommandLine( line );
	}

	@Override
	protected void checkReportOptions( CommandLine line ) throws Exception
	{
		// Without -R there is nothing to check. Otherwise the name must be supported by at least
		// one enabled engine, or an IllegalArgumentException carrying a localized message stops
		// processing.
		if( !line.hasOption( REPORT_OPTION ) )
			return;

		String reportName = line.getOptionValue( REPORT_OPTION );

		// check if report is supported
		List<ReportEngine> engines = ReportEngineRegistry.getEngines();
		boolean found = false;
		for( ReportEngine engine : engines )
		{
			if( engine.isEnabled() && engine.isReportSupported( reportName ) )
			{
				found = true;
				break;
			}
		}

		if( !found )
		{
			String message = String.format( reportMessages.get( "GeneratableExport.NoEngine.Error" ), reportName,
					ReadyApiCoreModule.READY_API_NAME );

			throw new IllegalArgumentException( message );
		}
	}

	public void setReportFormats( String[] reportFormats )
	{
		// Formats are upper-cased before validation, so validation only sees upper-case names.
		this.reportFormats = Arrays.stream( reportFormats ).map( String::toUpperCase )
				.toArray( String[]::new );

		validateReportFormats( this.reportFormats );

		// Checks the argument rather than the field; both have the same length, so the result is
		// the same.
		if( ArrayUtils.isNotEmpty( reportFormats ) )
		{
			addParamForAnalytics( "F" );
		}
	}

	public void setReportName( String reportName )
	{
		this.reportName = reportName;
		addParamToAnalyticsIfNotNull( reportName, REPORT_OPTION );
	}

	public void setEnvironment( String environment )
	{
		this.environment = environment;
		addParamToAnalyticsIfNotNull( environment, "E" );
	}

	public void sendOnSlack( String values )
	{
		// Null or empty input leaves the Slack settings unchanged and logs nothing.
		if( StringUtils.isNotEmpty( values ) )
		{
			// The value must be exactly "token/channel". "abc/xyz" gives token "abc" and channel
			// "xyz". "a/b/c" gives three parts, and "abc/" gives one because split drops trailing
			// empty strings; both only log an error and leave sendOnSlack as it was.
			String[] commandLineConfigs = values.split( "/" );
			if( commandLineConfigs.length == 2 )
			{
				this.token = commandLineConfigs[0];
				this.channels = commandLineConfigs[1];
				sendOnSlack = true;
				addParamForAnalytics( "PostOnSlack" );
			}
			else
			{
				log.error( messages.get( "SoapUIProTestCaseRunner.SlackPostFailedMessage.IncorrectCredentials" ) );
			}
		}
	}

	public void initCoverageBuilder()
	{
		coverageBuilder = new CoverageBuilder();
		addParamForAnalytics( "g" );
	}

	@Override
	protected SoapUICore createSoapUICore( Injector injector )
	{
		// Takes the core from the runner's injector field, not from the parameter.
		SoapUICore core = this.injector.getInstance( SoapUICore.class );
		if( core instanceof StandaloneSoapUICore && isEnableUI() )
		{
			StandaloneSoapUICore standaloneCore = ( StandaloneSoapUICore )core;
			log.info( messages.get( "SoapUIProTestCaseRunner.log.EnablingUI" ) );
			standaloneCore.prepareUI();

			UISupport.setMainFrame( null );
		}

		return core;
	}

	public void setOpenReport( boolean openReport )
	{
		this.openReport = openReport;

		if( openReport )
		{
			addParamForAnalytics( "o" );
		}
	}

	@Override
	protected void addListeners( TestCase tc )
	{
		super.addListeners( tc );

		// Removal in removeListeners mirrors this, so the builder is attached to a test case only
		// while it runs.
		if( coverageBuilder != null )
			tc.addTestRunListener( coverageBuilder );
	}

	@Override
	protected void removeListeners( TestCase tc )
	{
		super.removeListeners( tc );

		if( coverageBuilder != null )
			tc.removeTestRunListener( coverageBuilder );
	}

	@Override
	protected void initProject( WsdlProject project ) throws Exception
	{
		// Runs before the base initialization; a SoapUIException for an unknown environment aborts
		// project setup.
		activateEnvironment( project );

		super.initProject( project );

		if( coverageBuilder != null )
			coverageBuilder.init( project );

		project.initZephyrReporter();

		ApplicationEnvironment.getTestMonitor().monitorProject( project );

	}

	private void activateEnvironment( WsdlProject project ) throws SoapUIException
	{
		if( com.eviware.soapui.support.StringUtils.isNullOrEmpty( environment ) )
			return;

		// The cast assumes the loaded project is the Pro type; a plain WsdlProject fails here with
		// a ClassCastException.
		WsdlProjectPro projectPro = ( WsdlProjectPro )project;
		boolean existEnvironment = projectPro.isExistEnvironment( environment );
		boolean defaultEnvironment = EnvironmentUtils.isDefaultEnvironment( environment );

		// A name is accepted if the project defines it or if it is the default environment name;
		// anything else throws with the name in the message.
		if( !existEnvironment && !defaultEnvironment )
		{
			String errMessage = messages.get( "SoapUIProTestCaseRunner.SetActiveEnvironment.Error",
					new Object[] { environment } );
			throw new SoapUIException( errMessage );
		}

		projectPro.setActiveEnvironment( environment );
	}

	@Override
	protected void exportReports( WsdlProject project ) throws Exception
	{
		super.exportReports( project );

		if( coverageBuilder != null )
		{
			coverageBuilder.exportReport( getAbsoluteOutputFolder( project ), openReport );

			// With Slack enabled, the coverage report is written a second time into the temporary
			// folder.
			if( sendOnSlack )
				coverageBuilder.exportReport( this.outputTempFolderPath, openReport );
		}
	}

	@Override
	public void exportJUnitReports( JUnitReportCollector report, String folder, WsdlProject project ) throws Exception
	{
		// A null folder is saved as "", but createReport still receives the original value. A null
		// URL means no HTML report was produced, so only an error is logged.
		report.saveReports( folder == null ? "" : folder );

		String url = JUnitReportEngine.createReport( folder, report, project, "Multiple Pages" );
		if( url != null )
		{
			log.info( "Created report at " + url );
			if( openReport )
				SoapUITools.openURL( url );
		}
		else
			log.error( messages.get( "SoapUIProTestCaseRunner.log.FailedToReport" ));
	}

	@Override
	protected void runTestCase( WsdlTestCase testCase )
	{
		// The report object is created before the run and generated after it. It requires the Pro
		// test case type, and no report is created when no -R name was given.
		WsdlTestCaseReport report = reportName == null ? null : new WsdlTestCaseReport( ( WsdlTestCasePro )testCase );

		super.runTestCase( testCase );

		// generate report?
		if( report != null )
			generateReports( report );

	}

	@Override
	protected void runProject( WsdlProject project )
	{
		WsdlProjectReport report = reportName == null ? null : new WsdlProjectReport( ( WsdlProjectPro )project );

		super.runProject( project );

		// generate report?
		if( report != null )
			generateReports( report );

	}

	@Override
	protected void runSuite( WsdlTestSuite testSuite )
	{
		WsdlTestSuiteReport report = reportName == null ? null : new WsdlTestSuiteReport(
				( WsdlTestSuitePro )testSuite );

		super.runSuite( testSuite );

		// generate report?
		if( report != null )
			generateReports( report );

	}

	@Override
	public void beforeStep( TestCaseRunner runner, TestCaseRunContext runContext, TestStep testStep )
	{
		super.beforeStep( runner, runContext, testStep );
		// Only JDBC steps are affected, and only when an environment was given; afterStep resets
		// them whether or not one was applied.
		if( environment != null && testStep instanceof ProJdbcRequestTestStep )
			( ( ProJdbcRequestTestStep )testStep ).applyEnvironment( environment );

	}

	@Override
	public void afterStep( TestCaseRunner runner, TestCaseRunContext runContext, TestStepResult result )
	{
		super.afterStep( runner, runContext, result );
		TestStep step = result.getTestStep();

		if( step instanceof ProJdbcRequestTestStep )
			( ( ProJdbcRequestTestStep )step ).resetEnvironment();

	}
	

	/**
	 * Generates every available report whose name equals reportName, ignoring case, in all of
	 * reportFormats, into the model item's output folder. More than one report can match, and the
	 * loop continues after a failure.
	 */
	public void generateReports( ModelItemReport report )
	{
		GeneratableReport[] reports = ReportEngineRegistry.getAvailableReports( report );
		for( GeneratableReport generatableReport : reports )
		{
			if( generatableReport.getName().equalsIgnoreCase( reportName ) )
			{
				try
				{
					String[] urls = generatableReport.generate( report.getModelItem().getSettings(), reportFormats,
							getModelItemOutputFolder( report.getModelItem() ) );
					for( String url : urls )
					{
						log.info( "Created report [" + generatableReport.getName() + "] to path [" + url + "]" );

						// Slack output is written by a separate generate call into the temporary
						// folder, made for each returned URL.
						if( sendOnSlack )
						{
							generatableReport.generate( report.getModelItem().getSettings(), reportFormats,
									getModelItemOutputFolder( report.getModelItem(), this.outputTempFolderPath ) );
						}

						if( openReport )
							SoapUITools.openURL( url );
					}
				}
				catch( Exception e1 )
				{
					// After a failure the stack trace is printed and the output folder is examined
					// only to log hints: a null or empty folder, a folder that does not exist, and
					// a denied write permission each give a warning. None of these stop the loop.
					String outputFolder = getAbsoluteOutputFolder( report.getModelItem() );
					if( com.eviware.soapui.support.StringUtils.isNullOrEmpty( outputFolder ) )
						log.warn( messages.get( "SoapUIProTestCaseRunner.log.RootFolderWarning" ) );
					else
					{
						if( !new File( outputFolder ).exists() )
							log.warn( String.format( messages.get( "SoapUIProTestCaseRunner.log.FolderNotExists" ),
									outputFolder ) );
					}

					try
					{
						if( outputFolder != null )
							AccessController.checkPermission( new FilePermission( outputFolder, "write" ) );
					}
					catch( SecurityException e )
					{
						log.warn( String.format( messages.get( "SoapUIProTestCaseRunner.log.NoAccessToFolder" ),
								outputFolder ) );
					}
					e1.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void prepareRequestStep( HttpRequestTestStep requestStep )
	{
		// A default environment returns at once: no endpoint is copied and the base preparation is
		// not called either.
		if( EnvironmentUtils.isDefaultEnvironment( environment ) )
			return;

		AbstractHttpRequest<?> httpRequest = requestStep.getHttpRequest();
		// A named environment copies each non-empty endpoint field (URL, username, password,
		// domain) onto the request; empty fields keep the request's own values. A null or empty
		// environment falls through to the base implementation.
		if( com.eviware.soapui.support.StringUtils.hasContent( environment ) )
		{
			try
			{
				Endpoint endpoint = EndpointSupportPro.getRequestEndpoint( httpRequest, environment );

				if( endpoint != null )
				{

					if( com.eviware.soapui.support.StringUtils.hasContent( endpoint.getConfig().getStringValue() ) )
						httpRequest.setEndpoint( endpoint.getConfig().getStringValue() );

					if( com.eviware.soapui.support.StringUtils.hasContent( endpoint.getConfig().getUsername() ) )
						httpRequest.setUsername( endpoint.getConfig().getUsername() );

					if( com.eviware.soapui.support.StringUtils.hasContent( endpoint.getConfig().getPassword() ) )
						httpRequest.setPassword( endpoint.getConfig().getPassword() );

					if( com.eviware.soapui.support.StringUtils.hasContent( endpoint.getConfig().getDomain() ) )
						httpRequest.setDomain( endpoint.getConfig().getDomain() );

					if( httpRequest instanceof WsdlRequest )
					{
						// Applies only to WSDL requests: "Digest" maps to "PasswordDigest", and
						// any other non-empty type maps to "PasswordText". A null or empty type
						// leaves the WSS setting untouched.
						if( endpoint.getConfig().getWssType() != null && endpoint.getConfig().getWssType().length() > 0 )
							( ( WsdlRequest )httpRequest ).setWssPasswordType( endpoint.getConfig().getWssType().equals( "Digest" ) ? "PasswordDigest"
									: "PasswordText" );
					}
				}
			}
			catch( Exception e )
			{
				// A lookup or copy failure is only printed, and the step still runs with whatever
				// settings were already applied.
				e.printStackTrace();
			}
		}
		else
		{
			// applies default environment
			super.prepareRequestStep( requestStep );
		}
	}

}
