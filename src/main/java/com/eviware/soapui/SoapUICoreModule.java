package com.eviware.soapui;

import org.apache.commons.cli.CommandLine;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarComponentRegistry;

/**
 * Binds the core and what it is made from: the settings file and its password, the command line
 * (empty: the programs that install this module parse their own options) and the toolbar registry.
 * With a settings file given, the installing program (a runner) binds its own command line.
 */
public class SoapUICoreModule extends AbstractModule
{
	private static final String SETTINGS_FILE_NAME = "soapui-settings.xml";

	private final String settingsFile;
	private final String settingsPassword;
	private final boolean bindsCommandLine;

	public SoapUICoreModule()
	{
		this( ReadyApiPaths.relativeToReadyApiDataDir( SETTINGS_FILE_NAME ).toString(), "", true );
	}

	public SoapUICoreModule( String settingsFile, String settingsPassword )
	{
		this( settingsFile, settingsPassword, false );
	}

	private SoapUICoreModule( String settingsFile, String settingsPassword, boolean bindsCommandLine )
	{
		this.bindsCommandLine = bindsCommandLine;
		// without a settings file of its own a runner uses the user's settings file
		this.settingsFile = settingsFile != null ? settingsFile
				: ReadyApiPaths.relativeToReadyApiDataDir( SETTINGS_FILE_NAME ).toString();
		this.settingsPassword = settingsPassword == null ? "" : settingsPassword;
	}

	@Override
	protected void configure()
	{
		bind( String.class ).annotatedWith( Names.named( "settingsFile" ) ).toInstance( settingsFile );
		bind( String.class ).annotatedWith( Names.named( "settingsPassword" ) ).toInstance( settingsPassword );
		if( bindsCommandLine )
			bind( CommandLine.class ).toInstance( new CommandLine.Builder().build() );
		bind( ReadyApiToolbarComponentRegistry.class ).asEagerSingleton();
		bindSoapUIProCore();
		installLicenseModule();
	}

	protected void bindSoapUIProCore()
	{
		bind( SoapUICore.class ).to( SoapUIProCore.class ).asEagerSingleton();
	}

	/**
	 * The programs that install this module install their licence module beside it, so none is
	 * installed here; a program's own core module overrides this to install its licence module.
	 */
	protected void installLicenseModule()
	{
	}
}
