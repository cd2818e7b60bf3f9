package com.eviware.soapui;

import org.apache.commons.cli.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.eviware.soapui.support.SoapUIException;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.protection.LicensedModule;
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
