/*
 * Sets up usage analytics once the injector has built this object. It gives the analytics manager
 * a five-thread pool and registers a Mixpanel provider, plus a file-logging provider when the
 * readyapi.analytics.log property has content. Setup is skipped when
 * LicenseUtil.hasActivationWithSBemail is true, and license updates arriving on the event bus
 * clear the providers under that same check.
 */
package com.welvitro.ready.core.analytics;

import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.google.inject.Inject;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.AnalyticsProviderFactory;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.api.UserIdentificationInformation;
import com.welvitro.analytics.impl.ReadyApiMixpanelProviderFactory;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.engio.mbassy.listener.Handler;

public class AnalyticsInitializer {

	/**
	 * Checked alongside the UI setting. Boolean.valueOf counts only a case-insensitive "true" as
	 * set, and treats an absent property as false.
	 */
	public static final String READYAPI_DISABLE_ANALYTICS = "readyapi.disableAnalytics";

	private static final MessageSupport messages = MessageSupport.getMessages( AnalyticsInitializer.class );

	private final AnalyticsManager analyticsManager;
	private final ProductInfo productInfo;
	private final UserIdentificationInformation userIdentification;
	private final String version;

	@Inject
	public AnalyticsInitializer(
			AnalyticsManager analyticsManager,
			ProductInfo productInfo,
			UserIdentificationInformation userIdentification,
			ReadyApiEventBus readyApiEventBus
	) {

		this.analyticsManager = analyticsManager;
		this.productInfo = productInfo;
		this.userIdentification = userIdentification;
		this.version = productInfo.getVersion();

		// Registering lets the bus deliver LicenseUpdatedMessage events to handleLicenseUpdate.
		readyApiEventBus.register( this );
	}

	/**
	 * Guice calls this injected method after the constructor, so the fields and the bus
	 * registration are already in place when it runs.
	 */
	@Inject
	public void initializeAnalytics() {
		if( LicenseUtil.hasActivationWithSBemail() ) {
			return;
		}

		analyticsManager.setExecutorService( Executors.newFixedThreadPool( 5, new ThreadFactory() {
			private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

			@Override
			public Thread newThread( Runnable runnable ) {
				final Thread thread = defaultFactory.newThread( runnable );
				// A default name such as pool-1-thread-3 loses its pool-1- part to the analytics
				// prefix, leaving thread-3 at the end.
				thread.setName( thread.getName().replaceAll( "pool-\\d+-", "smartbear-analytics-" ) );
				return thread;
			}
		} ) );

		final boolean analyticsDisabled = ApplicationEnvironment.getSettings().getBoolean( UISettings.DISABLE_ANALYTICS )
				| Boolean.valueOf( System.getProperty( READYAPI_DISABLE_ANALYTICS ) );

		// analytics can only be turned off by users holding at least one Pro license
		if( !analyticsDisabled || !LicenseCheckUtils.hasAtLeastOneProLicense() ) {
			// Not disabled registers; disabled without a Pro license still registers; only
			// disabled together with a Pro license skips registration.
			registerAnalyticsProviders();
		}
	}

	@Handler
	public void handleLicenseUpdate( LicenseUpdatedMessage ignoredRefreshable ) {
		if( LicenseUtil.hasActivationWithSBemail() ) {
			analyticsManager.clearProviders();
			return;
		}
	}

	private void registerAnalyticsProviders() {
		analyticsManager.registerAnalyticsProviderFactory(
				new ReadyApiMixpanelProviderFactory(
						"MIXPANEL_TOKEN_PLACEHOLDER",
						productInfo,
						userIdentification,
						AnalyticsProviderFactory.HandleType.USER_ALLOWED
				)
		);

		final String logFilePath = System.getProperty( "readyapi.analytics.log" );
		// An unset or empty property leaves the Mixpanel provider as the only one.
		if( StringUtils.hasContent( logFilePath ) ) {
			analyticsManager.registerAnalyticsProviderFactory( new LogAnalyticsProviderFactory( logFilePath ) );
		}
	}
}
