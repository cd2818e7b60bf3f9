package com.eviware.soapui;

import java.awt.GraphicsEnvironment;

import javax.swing.UIManager;

import org.apache.commons.cli.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.eviware.soapui.support.SoapUIException;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarComponentRegistry;

/**
 * The core of a program that may show windows of its own without the desktop (a runner with its
 * user interface enabled).
 */
public class StandaloneSoapUICore extends SoapUIProCore
{
	private static final Logger log = LoggerFactory.getLogger( StandaloneSoapUICore.class );

	@Inject
	public StandaloneSoapUICore( Injector injector, CommandLine cmd, ReadyApiToolbarComponentRegistry toolbarComponentRegistry,
			@Named( "commandLine" ) Boolean commandLine, @Named( "settingsFile" ) String settingsFile,
			@Named( "settingsPassword" ) String settingsPassword ) throws SoapUIException
	{
		super( injector, cmd, toolbarComponentRegistry, commandLine, settingsFile, settingsPassword );
	}

	/**
	 * Sets up Swing with the system's look and feel; on a machine without a display there is nothing
	 * to prepare.
	 */
	public void prepareUI()
	{
		if( GraphicsEnvironment.isHeadless() )
		{
			log.warn( "No display: the user interface cannot be shown" );
			return;
		}
		try
		{
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		}
		catch( Exception e )
		{
			log.warn( "Could not set the look and feel: {}", e.getMessage() );
		}
	}
}
