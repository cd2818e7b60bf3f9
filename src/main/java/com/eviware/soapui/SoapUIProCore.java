package com.eviware.soapui;

import org.apache.commons.cli.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.eviware.soapui.support.SoapUIException;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.optimizely.Optimizely;
import com.welvitro.ready.core.optimizely.OptimizelyManager;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarComponentRegistry;

/**
 * The core of the licensed product: settings from the settings file, plus the injector of the
 * program, and licence set-up when it is created.
 */
public class SoapUIProCore extends DefaultSoapUICore
{
	private static final Logger log = LoggerFactory.getLogger( SoapUIProCore.class );

	protected final Injector injector;

	@Inject
	public SoapUIProCore( Injector injector, CommandLine cmd, ReadyApiToolbarComponentRegistry toolbarComponentRegistry,
			@Named( "commandLine" ) Boolean commandLine, @Named( "settingsFile" ) String settingsFile,
			@Named( "settingsPassword" ) String settingsPassword ) throws SoapUIException
	{
		// the settings file is read as plain XML; settingsPassword is not used by this core
		super( settingsFile );
		this.injector = injector;
		// the program's core from here on, also for what is built after it in the same injector
		ApplicationEnvironment.setSoapUICore( this, commandLine );
		// given an SLM account on the command line (-U/-V), log into it before the licences are looked up
		if( cmd.hasOption( "U" ) )
		{
			try
			{
				DefaultTokenManager.getInstance().login( cmd.getOptionValue( "U" ), cmd.getOptionValue( "V" ) );
			}
			catch( Exception e )
			{
				log.warn( "SLM login failed: {}", e.getMessage() );
			}
		}
		// this core has no user interface to show licence dialogs in
		initializeLicenses( null );
	}

	/**
	 * The core of a runner: the settings file given on its command line.
	 */
	public SoapUIProCore( Injector injector, boolean commandLine, String settingsFile, String settingsPassword )
	{
		super( settingsFile );
		this.injector = injector;
		ApplicationEnvironment.setSoapUICore( this, commandLine );
		initializeLicenses( null );
	}

	private volatile boolean optimizelyLicenseDataDone;

	/**
	 * The feature flags of the flag service (its bundled datafile when the service cannot be
	 * reached). The licences are looked up when this core is made, so the first call hands their
	 * data to the flags.
	 */
	@Override
	public Optimizely getOptimizelyManager()
	{
		OptimizelyManager manager = OptimizelyManager.getInstance();
		if( !optimizelyLicenseDataDone )
		{
			optimizelyLicenseDataDone = true;
			manager.completeLicenseDataInitialization();
		}
		return manager;
	}

	/**
	 * Looks up the licence of every licensed module and logs those without a valid one.
	 */
	protected void initializeLicenses( LicenseUserInterface licenseUserInterface )
	{
		for( LicensedModule licensedModule : LicensedModule.values() )
		{
			if( !LicenseManagerServiceFactory.getInstance().getLicenseManager( licensedModule ).isLicenseValid() )
				log.info( "No valid {} licence", licensedModule );
		}
	}
}
