/*
 * Watches for user inactivity and, after a long quiet spell, asks holders of a floating license to
 * confirm they are still present. Delays come from settings, and one single-thread executor runs
 * the periodic idle check, the license check and the dialog timeout. Each time the idle check sees
 * activity, it restarts the license check's full delay. When that delay passes, a modal dialog
 * counts down; pressing Keep cancels the timeout, and otherwise an ApplicationIdleMessage is
 * posted and the dialog closes.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.ApplicationIdleMessage;
import com.welvitro.ready.util.ScreenHelper;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * Handles application inactivity for Ready! API
 */

public class IdleApplicationHandler {

	/**
	 * The %d placeholder takes the number of seconds left, so the dialog first reads 30 with the
	 * default delay.
	 */
	private static final String inactivityTimeoutMessage = "An inactivity timeout occurred. "
			+ "Press \"Keep\" within %d seconds to keep your Floating license(s)";
	private static final long defaultDialogLabelDelay = 30;
	private static final long defaultIdleCheckDelay = 15 * 60;
	/**
	 * All three delays are in seconds; this one is 43200 seconds, or 12 hours.
	 */
	private static final long defaultLicenseUnlockDelay = 12 * 60 * 60;
	/**
	 * Keys are the class's simple name plus a suffix, for example
	 * "IdleApplicationHandler@dialog_label_delay".
	 */
	private static final String dialogLabelDelayKey = IdleApplicationHandler.class.getSimpleName() + "@dialog_label_delay";
	private static final String idleCheckDelayKey = IdleApplicationHandler.class.getSimpleName() + "@idle_check_delay";
	private static final String licenseUnlockDelayKey = IdleApplicationHandler.class.getSimpleName() + "@license_unlock_delay";
	private long licenseUnlockDelay;
	private long idleCheckDelay;
	private long dialogLabelDelay;
	private long remainingSeconds;
	private Timer countdownTimer;
	private JDialog dialog;
	/**
	 * Because the pool has one thread, an idle check, a license check and a dialog timeout never
	 * run at the same moment.
	 */
	private ScheduledExecutorService executor = new ScheduledThreadPoolExecutor( 1 );
	private ScheduledFuture licenseCheckFuture;
	private ScheduledFuture timeoutFuture;

	public IdleApplicationHandler()
	{
		loadSettings();
		scheduleIdleCheck();
	}

	private void loadSettings()
	{
		Settings settings = SoapUI.getSoapUICore().getSettings();
		// Defaults are written only when a key is unset, so any value already stored in settings
		// is kept.
		if( !settings.isSet( dialogLabelDelayKey ) ) {
			settings.setLong( dialogLabelDelayKey, defaultDialogLabelDelay );
		}
		if( !settings.isSet( idleCheckDelayKey ) ) {
			settings.setLong( idleCheckDelayKey, defaultIdleCheckDelay );
		}
		if( !settings.isSet( licenseUnlockDelayKey ) ) {
			settings.setLong( licenseUnlockDelayKey, defaultLicenseUnlockDelay );
		}
		dialogLabelDelay = settings.getLong( dialogLabelDelayKey, defaultDialogLabelDelay );
		idleCheckDelay = settings.getLong( idleCheckDelayKey, defaultIdleCheckDelay );
		licenseUnlockDelay = settings.getLong( licenseUnlockDelayKey, defaultLicenseUnlockDelay );
	}

	private void scheduleIdleCheck()
	{
		MBassadorEventBus eventBus = ( MBassadorEventBus )ReadyApiCoreModule.getEventBus();
		// If the bus is not idle, the license check restarts from zero and the bus is marked idle
		// again. With the defaults, the dialog therefore appears about 12 hours after the first
		// check that finds the bus still idle, up to 15 minutes after activity stops.
		Runnable runnable = () -> {
			if( !eventBus.isIdle() ) {
				scheduleLicenseCheck();
				eventBus.setIdle();
			}
		};
		executor.scheduleAtFixedRate( runnable, 0, idleCheckDelay, TimeUnit.SECONDS );
	}

	private void scheduleLicenseCheck()
	{
		// Cancelling the old task before rescheduling keeps only one pending license check.
		if( licenseCheckFuture != null ) {
			licenseCheckFuture.cancel( true );
		}
		licenseCheckFuture =
				executor.scheduleAtFixedRate( this::checkFloatingLicenses, licenseUnlockDelay, licenseUnlockDelay, TimeUnit.SECONDS );
	}

	private void checkFloatingLicenses()
	{
		for( LicenseManagerService licenseManager : LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers() ) {
			// One floating license among the managers is enough to show the dialog once.
			if( licenseManager.isFloatingLicense() ) {
				showInactivityDialog();
				return;
			}
		}
	}

	private void showInactivityDialog()
	{
		dialog = new JDialog( UISupport.getMainFrame(), "Ready! API inactivity timeout", true );
		dialog.setLayout( new MigLayout( "wrap", "[grow, center]", "[grow, center]" ) );
		JLabel label = new JLabel( String.format( inactivityTimeoutMessage, dialogLabelDelay ) );
		dialog.add( label );
		JButton button = new JButton( "Keep" );
		button.addActionListener( event -> onKeepClicked() );
		timeoutFuture = scheduleTimeout();
		remainingSeconds = dialogLabelDelay;
		// The timer fires at once and then every second, so the label shows 30, 29 and so on down
		// to 1, and on the tick after that it closes the dialog.
		countdownTimer = new Timer( 1000, event -> tickCountdown( label ) );
		countdownTimer.setInitialDelay( 0 );
		countdownTimer.start();
		dialog.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		dialog.add( button );
		dialog.setAlwaysOnTop( true );
		dialog.setSize( ScreenHelper.getScaledDimension( 650, 250 ) );
		dialog.setResizable( false );
		UISupport.showDialog( dialog );
	}

	private ScheduledFuture<?> scheduleTimeout()
	{
		return executor.schedule( () -> {
			ReadyApiCoreModule.getEventBus().postAsync( new ApplicationIdleMessage() );
			closeDialog();
		}, dialogLabelDelay, TimeUnit.SECONDS );
	}

	private void tickCountdown( JLabel label )
	{
		// Reaching zero closes the dialog here without posting the idle message; the scheduled
		// timeout is what posts it.
		if( remainingSeconds == 0 ) {
			closeDialog();
			return;
		}
		UISupport.invokeLater(
				() -> label.setText( String.format( inactivityTimeoutMessage, remainingSeconds ) ) );
		remainingSeconds--;
	}

	private void onKeepClicked()
	{
		closeDialog();
		// Passing false lets a timeout task that has already started finish rather than be
		// interrupted.
		timeoutFuture.cancel( false );
	}

	private void closeDialog()
	{
		countdownTimer.stop();
		// Dispose runs through invokeLater, so it takes effect on the UI thread whether the caller
		// is the timer, the button or the executor.
		UISupport.invokeLater( () -> dialog.dispose() );
	}
}
