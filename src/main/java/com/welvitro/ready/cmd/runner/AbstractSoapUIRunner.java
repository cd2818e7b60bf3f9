package com.welvitro.ready.cmd.runner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.SoapUICoreModule;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.name.Names;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.ApplicationEnvironment;

/**
 * The base of the command-line runners: parses the options, builds the program (injector and
 * core) and runs the runner. The exit code is 0 when the run succeeds, 1 when the command line is
 * not usable (the help is printed) and -1 when the run fails or ends with an error.
 */
public abstract class AbstractSoapUIRunner
{
	/**
	 * Report formats the report engine writes.
	 */
	public static final List<String> REPORT_FORMATS = Arrays.asList( "PDF", "HTML", "XML", "CSV" );

	protected final Logger log = LogManager.getLogger( getClass() );

	private final String title;
	protected CommandLine cmd;
	protected Injector injector;
	protected List<String> passedParams = new ArrayList<>();
	protected String token;
	protected String channels;
	protected boolean sendOnSlack;
	protected String outputTempFolderPath;

	private SoapUIOptions options;
	private String projectFile;
	private String projectPassword;
	private String settingsFile;
	private String soapUISettingsPassword;
	private String outputFolder;
	private boolean enableUI;

	/**
	 * The options of a runner: the title is the name of the runner in its help.
	 */
	public static class SoapUIOptions extends Options
	{
		private final String title;

		public SoapUIOptions( String title )
		{
			this.title = title;
		}

		public String getTitle()
		{
			return title;
		}
	}

	public AbstractSoapUIRunner( String title )
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public int runFromCommandLine( String[] args )
	{
		configureLogging();
		try
		{
			if( !initFromCommandLine( args ) )
				return 1;
			return run() ? 0 : -1;
		}
		catch( Throwable t )
		{
			log.error( "{} failed: {}", title, String.valueOf( t ) );
			log.debug( "Cause", t );
			return -1;
		}
	}

	/**
	 * Logging is configured from the file named by system property soapui.log4j.config when a
	 * runner sets one; soapui.log4j.output.config.to.console=false keeps the file's name off the
	 * console.
	 */
	private static void configureLogging()
	{
		String config = System.getProperty( "soapui.log4j.config" );
		if( config == null )
			return;
		Configurator.reconfigure( new File( config ).toURI() );
		if( Boolean.parseBoolean( System.getProperty( "soapui.log4j.output.config.to.console", "true" ) ) )
			System.out.println( "Logging configured from " + config );
	}

	/**
	 * Parses and applies the command line; false (after printing the help) when it is not usable.
	 */
	public boolean initFromCommandLine( String[] args ) throws Exception
	{
		options = initCommandLineOptions();
		CommandLine line;
		try
		{
			line = new DefaultParser().parse( options, args );
		}
		catch( ParseException e )
		{
			log.error( e.getMessage() );
			printUsage();
			return false;
		}
		cmd = line;
		if( requiresProjectArgument( line ) && line.getArgs().length == 0 )
		{
			printUsage();
			return false;
		}
		if( line.getArgs().length > 0 )
			projectFile = line.getArgs()[0];
		checkReportOptions( line );
		return processCommandLine( line );
	}

	private void printUsage()
	{
		new HelpFormatter().printHelp( getClass().getSimpleName() + " [options] <project-file>", options );
	}

	/**
	 * Builds the program from {@link #modulesToInstall()}, registers its core and runs the runner.
	 */
	public boolean run() throws Exception
	{
		injector = Guice.createInjector( modulesToInstall() );
		SoapUICore core = createSoapUICore( injector );
		ApplicationEnvironment.setSoapUICore( core, !isEnableUI() );
		if( sendOnSlack )
			outputTempFolderPath = Files.createTempDirectory( "runner-reports" ).toString();

		long start = System.currentTimeMillis();
		log.info( "{} started", title );
		boolean result = runRunner();
		log.info( "{} finished in {} ms", title, System.currentTimeMillis() - start );
		if( sendOnSlack )
			log.warn( "No Slack client in this program; the reports for channel [{}] are in {}", channels,
					outputTempFolderPath );
		return result;
	}

	protected abstract boolean runRunner() throws Exception;

	protected abstract SoapUIOptions initCommandLineOptions();

	/**
	 * Takes over the parsed options; false ends the run before it starts.
	 */
	protected abstract boolean processCommandLine( CommandLine line );

	/**
	 * The core of the program with this runner's command line and settings file.
	 */
	protected Module[] modulesToInstall()
	{
		return new Module[] { new ReadyApiCoreModule(), new SoapUICoreModule( getSettingsFile(), getSoapUISettingsPassword() ),
				binder -> {
					binder.bind( CommandLine.class ).toInstance( cmd );
					binder.bind( Boolean.class ).annotatedWith( Names.named( "commandLine" ) ).toInstance( !isEnableUI() );
				} };
	}

	protected SoapUICore createSoapUICore( Injector injector )
	{
		return injector.getInstance( SoapUICore.class );
	}

	protected boolean requiresProjectArgument( CommandLine line )
	{
		return true;
	}

	/**
	 * Checks the report options before the run starts; throws when they cannot be met.
	 */
	protected void checkReportOptions( CommandLine line ) throws Exception
	{
	}

	/**
	 * Rejects a format the report engine does not write.
	 */
	protected void validateReportFormats( String[] formats )
	{
		for( String format : formats )
		{
			if( !REPORT_FORMATS.contains( format ) )
				throw new IllegalArgumentException( "Unsupported report format [" + format + "]; supported are "
						+ REPORT_FORMATS );
		}
	}

	/**
	 * Usage data goes to the analytics service, which is off for the runners of this program: the
	 * options given are only logged.
	 */
	protected void sendAnalytics()
	{
		log.debug( "Options given: {}, started from CI system: {}", passedParams, System.getProperty( "StartedFromCISystem" ) );
	}

	protected void addParamForAnalytics( String param )
	{
		if( !passedParams.contains( param ) )
		{
			passedParams.add( param );
			passedParams.add( "true" );
		}
	}

	protected void addParamToAnalyticsIfNotNull( Object value, String param )
	{
		if( value != null )
			addParamForAnalytics( param );
	}

	/**
	 * The option's value with "%20" turned into spaces (for names given where spaces cannot be).
	 */
	protected String getCommandLineOptionSubstSpace( CommandLine line, String option )
	{
		return line.getOptionValue( option ).replaceAll( "%20", " " );
	}

	/**
	 * Sets the project properties given with -P and the system properties given with -D.
	 */
	protected void initProjectProperties( WsdlProject project )
	{
		for( Map.Entry<Object, Object> entry : cmd.getOptionProperties( "P" ).entrySet() )
			project.setPropertyValue( String.valueOf( entry.getKey() ), String.valueOf( entry.getValue() ) );
		for( Map.Entry<Object, Object> entry : cmd.getOptionProperties( "D" ).entrySet() )
			System.setProperty( String.valueOf( entry.getKey() ), String.valueOf( entry.getValue() ) );
	}

	/**
	 * The output folder given on the command line, made absolute; null when none was given.
	 */
	protected String getAbsoluteOutputFolder( ModelItem modelItem )
	{
		return outputFolder == null ? null : new File( outputFolder ).getAbsolutePath();
	}

	protected String getModelItemOutputFolder( ModelItem modelItem )
	{
		return getModelItemOutputFolder( modelItem, getAbsoluteOutputFolder( modelItem ) );
	}

	/**
	 * The folder for the reports of an item under the given root (the working folder without one).
	 */
	protected String getModelItemOutputFolder( ModelItem modelItem, String root )
	{
		return new File( root == null ? "." : root ).getAbsolutePath();
	}

	public String getProjectFile()
	{
		return projectFile;
	}

	public void setProjectFile( String projectFile )
	{
		this.projectFile = projectFile;
	}

	public String getProjectPassword()
	{
		return projectPassword;
	}

	public void setProjectPassword( String projectPassword )
	{
		this.projectPassword = projectPassword;
	}

	public String getSettingsFile()
	{
		return settingsFile;
	}

	public void setSettingsFile( String settingsFile )
	{
		this.settingsFile = settingsFile;
	}

	public String getSoapUISettingsPassword()
	{
		return soapUISettingsPassword;
	}

	public void setSoapUISettingsPassword( String soapUISettingsPassword )
	{
		this.soapUISettingsPassword = soapUISettingsPassword;
	}

	public String getOutputFolder()
	{
		return outputFolder;
	}

	public void setOutputFolder( String outputFolder )
	{
		this.outputFolder = outputFolder;
	}

	public boolean isEnableUI()
	{
		return enableUI;
	}

	public void setEnableUI( boolean enableUI )
	{
		this.enableUI = enableUI;
	}
}
