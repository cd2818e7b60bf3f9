/*
 * Starts the virtualization server as a Dropwizard application. initialize registers a Guice
 * bundle and a migrations bundle. run then takes a machine-wide lock, checks the license, applies
 * database migrations, adds an admin shutdown task and a health check, and starts discovery. The
 * Guice injector built by the bundle is state shared with the lock and license steps, so those
 * steps only work once initialize has run. Failures in the lock or license steps end the process
 * instead of throwing.
 */
package com.welvitro.servicev;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.swing.SwingUtils;
import com.google.common.collect.ImmutableMultimap;
import com.google.inject.Key;
import com.google.inject.Stage;
import com.google.inject.name.Names;
import com.hubspot.dropwizard.guice.GuiceBundle;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.servicev.db.RunnableDbMigrateCommand;
import com.welvitro.servicev.discovery.DiscoveryListener;
import com.welvitro.servicev.health.DropWizardHealthCheck;

import io.dropwizard.core.Application;
import io.dropwizard.core.setup.Bootstrap;
import io.dropwizard.core.setup.Environment;
import io.dropwizard.db.DataSourceFactory;
import io.dropwizard.migrations.MigrationsBundle;
import io.dropwizard.servlets.tasks.Task;

import java.io.File;
import java.io.PrintWriter;
import java.nio.channels.OverlappingFileLockException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvpServer extends Application<SvpConfiguration>
{
	private final static Logger LOG = LoggerFactory.getLogger( SvpServer.class );

	/**
	 * Set in initialize and read in run; Dropwizard calls initialize before run, so the injector
	 * exists by the time run uses it.
	 */
	private GuiceBundle<SvpConfiguration> guiceBundle;

	public static void main( String[] args ) throws Exception
	{
		new SvpServer().run( args );
	}

	@Override
	public void initialize( Bootstrap<SvpConfiguration> bootstrap )
	{
		// Auto-config scans this class's own package; in DEVELOPMENT stage only singletons bound
		// as eager are created up front, the rest on first use.
		guiceBundle = GuiceBundle.newBuilder().addModule( new SvpServerModule() ).enableAutoConfig( getClass().getPackage().getName() )
				.setConfigClass( SvpConfiguration.class ).build( Stage.DEVELOPMENT );
		bootstrap.addBundle( guiceBundle );

		// Registers the database commands with the same data source settings that the runtime
		// migration in run reads.
		bootstrap.addBundle( new MigrationsBundle<SvpConfiguration>()
		{
			@Override
			public DataSourceFactory getDataSourceFactory( SvpConfiguration configuration )
			{
				return configuration.getDataSourceFactory();
			}
		} );
	}

	@Override
	public void run( SvpConfiguration configuration, Environment environment ) throws Exception
	{
		// The lock is taken first, so a second instance exits before it touches the license or the
		// database.
		acquireServerLock();

		checkForLicense(  );

		long time = System.nanoTime();
		// Migrations run synchronously before any task or listener starts; the elapsed nanoseconds
		// are logged as milliseconds, e.g. 2,500,000,000 ns becomes 2500.
		new RunnableDbMigrateCommand( configuration ).run();
		long resultTime = System.nanoTime() - time;
		LOG.debug( String.valueOf( resultTime / 1000000 ) );

		// Adds an admin task named shutdown that exits the JVM with status 0.
		environment.admin().addTask(new ShutdownTask());

		environment.healthChecks().register( "Dropwizard", new DropWizardHealthCheck() );
		new DiscoveryListener( configuration ).start();

		System.out.println( "\nVirt Server started ..." );
	}

	private void acquireServerLock()
	{
		final MachineResourceService injector = guiceBundle.getInjector().getInstance( MachineResourceService.class );
		try
		{
			// An OverlappingFileLockException is treated as another running instance; any other
			// error also exits with status 1 but logs its cause.
			injector.tryAcquireLock( "virt-server-lock" );
		}
		catch (OverlappingFileLockException e)
		{
			LOG.error( "Another instance of Virt-Server already running. Please stop it before starting a new one." );
			System.exit( 1 );
		}
		catch (Exception e)
		{
			LOG.error( "Could not start application - lock cannot be acquired due to error: " + e );
			System.exit( 1 );
		}
	}

	private void checkForLicense()
	{
		try
		{
			// The license service is bound once per licensed module, so the key's name picks the
			// one for the VirtServer constant.
			Key<LicenseManagerService> key = Key.get( LicenseManagerService.class, Names.named( LicensedModule.VirtServer.name() ) );
			LicenseManagerService licenseManagerService = guiceBundle.getInjector().getInstance( key );

			licenseManagerService.initLicenseSupport( true, false );
			if( !licenseManagerService.isLicenseValid() )
			{
				// Analytics is turned off when analytics.dat is absent from the working directory
				// and on when it exists, before the headless prompt is shown.
				setAnalyticsDisabled( !isAnalyticsEnabled() );
				Thread.sleep( 100 );
				licenseManagerService.promptForLicenseInHeadlessMode();

				// Validity is checked again after the prompt; if it is still invalid, the process
				// exits with status 9.
				if( !licenseManagerService.isLicenseValid() )
				{
					LOG.error( "No valid license found, shutting down." );
					SwingUtils.exit( 9 );
				}
			}

			LOG.info( "Allowed virts: " + licenseManagerService.getNumberOfAllowedRunningVirts() );
		}
		catch( Throwable e )
		{
			LOG.error( "Failed to validate license.", e );
			SwingUtils.exit( 9 );
		}
	}

	private boolean isAnalyticsEnabled()
	{
		boolean res = new File( "analytics.dat" ).exists();
		LOG.info( "Analytics is enabled: " + res );
		return res;
	}

	private void setAnalyticsDisabled( boolean disabled )
	{
		// The setting is changed in memory first; a failed save is only logged, so startup
		// continues.
		SoapUI.getSoapUICore().getSettings().setBoolean( UISettings.DISABLE_ANALYTICS, disabled );
		try
		{
			SoapUI.getSoapUICore().saveSettings();
		}
		catch( Exception e )
		{
			LOG.error( "Failed to save settings", e );
		}
	}

	/**
	 * The request parameters and the output writer are ignored; calling the task always exits with
	 * status 0.
	 */
	private static class ShutdownTask extends Task {

		protected ShutdownTask() {
			super("shutdown");
		}

		@Override
		public void execute(ImmutableMultimap<String, String> parameters, PrintWriter output) throws Exception {
			System.exit( 0 );
		}
	}
}
