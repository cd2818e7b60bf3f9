/*
 * Exposes license actions to JavaScript in the embedded start page browser. Each call takes a
 * module name and resolves it to a LicensedModule. That module then either yields a JSON status
 * snapshot or has a license action scheduled. All action methods funnel into performAction, which
 * defers work to the Swing event thread, tracks an analytics event and then runs the action. The
 * injected ModuleLicenseMapper is the only shared state and feeds every LicensedModuleInfo built
 * for the JSON and email paths.
 */
package com.welvitro.ready.ui.startpage;

import com.google.inject.Inject;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.startpage.BuyLoadUIProFromStartPageEvent;
import com.welvitro.analytics.impl.events.startpage.BuyServiceVProFromStartPageEvent;
import com.welvitro.analytics.impl.events.startpage.BuySoapUIProFromStartPageEvent;
import com.welvitro.analytics.impl.events.startpage.OpenLicenseManagerFromStartPageEvent;
import com.welvitro.analytics.impl.events.startpage.RenewLoadUIProFromStartPageEvent;
import com.welvitro.analytics.impl.events.startpage.RenewServiceVProFromStartPageEvent;
import com.welvitro.analytics.impl.events.startpage.RenewSoapUIProFromStartPageEvent;
import com.welvitro.analytics.impl.events.startpage.SendEmailFromStartPageEvent;
import com.welvitro.analytics.impl.events.startpage.StartLoadUITrialFromStartPageEvent;
import com.welvitro.analytics.impl.events.startpage.StartServiceVTrialFromStartPageEvent;
import com.welvitro.analytics.impl.events.startpage.StartSoapUITrialFromStartPageEvent;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.functional.view.startpage.LicenseManagerCallback;
import com.welvitro.ready.license.action.ComposeEmailAction;
import com.welvitro.ready.license.action.LicenseManagerAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.LicensedModuleInfo;
import com.welvitro.ready.ui.ModuleLicenseMapper;
import com.teamdev.jxbrowser.js.JsAccessible;

import java.util.Collections;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows access to the license manager from the web version of the start page. This mainly delegates to
 * other methods and classes handle the actual functionality.
 */
@JsAccessible
public class LicenseManagerCallbackImpl implements LicenseManagerCallback
{
	/**
	 * Passed to every LicensedModuleInfo built here, so the JSON status and the expiration email
	 * both read license state through this one mapper.
	 */
	private final ModuleLicenseMapper licenseMapper;

	@Inject
	public LicenseManagerCallbackImpl( ModuleLicenseMapper licenseMapper )
	{
		this.licenseMapper = licenseMapper;
	}

	@Override
	@Nullable
	public String getLicensedModuleInfoAsJson( String module )
	{
		// Runs synchronously on the calling thread, unlike the action methods. An unknown name
		// skips straight to returning null, with nothing logged.
		LicensedModule licensedModule = LicensedModule.getLicensedModuleForName( module );

		if( licensedModule != null )
		{
			LicensedModuleInfo licensedModuleInfo = new LicensedModuleInfo( licensedModule, licenseMapper );
			try
			{
				// Holds eight keys, each filled from one LicensedModuleInfo getter. If any put
				// throws, the error is logged and control falls through to return null rather than
				// returning a partial object.
				JSONObject json = new JSONObject();
				json.put( "name", licensedModuleInfo.getName() );
				json.put( "isActiveProLicense", licensedModuleInfo.isActiveProLicense() );
				json.put( "licenseState", licensedModuleInfo.getLicenseState() );
				json.put( "isNeverTrialed", licensedModuleInfo.isNeverTrialed() );
				json.put( "isTrialExpired", licensedModuleInfo.isTrialExpired() );
				json.put( "isPro", licensedModuleInfo.isPro() );
				json.put( "isProExpired", licensedModuleInfo.isProExpired() );
				json.put( "isRenewalTime", licensedModuleInfo.isRenewalTime() );

				return json.toString();
			}
			catch( JSONException e )
			{
				Logging.logError( e );
			}
		}

		// Reached both for an unknown module name and after a JSON failure, so a null result does
		// not tell the caller which case occurred.
		return null;
	}

	@Override
	public void openLicenseManager( String module )
	{
		// The license manager action is performed with null as its first argument. The analytics
		// event is built from the module's modern name rather than the name the caller passed in.
		performAction( module, licensedModule -> LicenseManagerAction.getInstance().perform( null, licensedModule ), licensedModule -> Analytics.getAnalyticsManager().trackEvent( new OpenLicenseManagerFromStartPageEvent( licensedModule.getModernName() ) ) );
	}

	@Override
	public void startTrial( String module )
	{
		// This class's name is passed to tryToGetLicense. The trial starts for any known module,
		// but only three modules have a matching trial analytics event.
		performAction( module, licensedModule -> LicenseUtil.tryToGetLicense( licensedModule, LicenseManagerCallbackImpl.class.getName() ), this::sendTryProAnalyticsEvent );
	}

	@Override
	public void buyPro( String module )
	{
		// Buy and renew both run the same acquirePro action through buyProLicense and differ only
		// in which analytics consumer is supplied.
		buyProLicense( module, this::sendBuyProAnalyticsEvent );
	}

	@Override
	public void renewPro( String module )
	{
		buyProLicense( module, this::sendRenewProAnalyticsEvent );
	}

	@Override
	public void sendExpirationEmail( String module )
	{
		// The email is composed on the event thread via composeEmail, after the send-email event
		// is tracked.
		performAction( module, this::composeEmail, licensedModule -> Analytics.getAnalyticsManager().trackEvent( new SendEmailFromStartPageEvent( licensedModule.getModernName() ) ) );
	}

	private void composeEmail( LicensedModule licensedModule )
	{
		LicensedModuleInfo licensedModuleInfo = new LicensedModuleInfo( licensedModule, licenseMapper );
		// The expiration data of the single module is wrapped in a one-element list, and null is
		// passed as the action's first argument.
		new ComposeEmailAction().perform( null, Collections.singletonList( licensedModuleInfo.getLicenseExpirationStruct() ) );
	}

	private void buyProLicense( String module, Consumer<LicensedModule> sendAnalyticsEvent )
	{
		performAction( module, licensedModule -> LicenseUtil.acquirePro( licensedModule, LicenseManagerCallbackImpl.class.getName() ), sendAnalyticsEvent );
	}

	/**
	 * Both consumers run later on the Swing event thread, so every action method returns at once
	 * with no result or error. The name is resolved only inside the runnable. An unknown name
	 * drops the call with neither an event nor an action.
	 */
	private void performAction( String module, Consumer<LicensedModule> licenseAction, Consumer<LicensedModule> sendAnalyticsEvent )
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			@Override
			public void run()
			{
				LicensedModule licensedModule = LicensedModule.getLicensedModuleForName( module );
				if( licensedModule != null )
				{
					// andThen fixes the order: the analytics event is tracked before the license
					// action runs. If the analytics consumer throws, the license action is
					// skipped.
					sendAnalyticsEvent.andThen( licenseAction ).accept( licensedModule );
				}
			}
		} );
	}

	/**
	 * Only SoapUIPro, LoadUI and ServiceV map to a trial event. Any other module falls through
	 * with nothing tracked, while the trial action still runs.
	 */
	private void sendTryProAnalyticsEvent( LicensedModule licensedModule )
	{
		if( licensedModule == LicensedModule.SoapUIPro )
		{
			Analytics.getAnalyticsManager().trackEvent( new StartSoapUITrialFromStartPageEvent() );
		}
		else if( licensedModule == LicensedModule.LoadUI )
		{
			Analytics.getAnalyticsManager().trackEvent( new StartLoadUITrialFromStartPageEvent() );
		}
		else if( licensedModule == LicensedModule.ServiceV )
		{
			Analytics.getAnalyticsManager().trackEvent( new StartServiceVTrialFromStartPageEvent() );
		}
	}


	/**
	 * Uses the same three-way mapping as the trial events, here to buy events. Other modules are
	 * bought with no event tracked.
	 */
	private void sendBuyProAnalyticsEvent( LicensedModule licensedModule )
	{
		if( licensedModule == LicensedModule.SoapUIPro )
		{
			Analytics.getAnalyticsManager().trackEvent( new BuySoapUIProFromStartPageEvent() );
		}
		else if( licensedModule == LicensedModule.LoadUI )
		{
			Analytics.getAnalyticsManager().trackEvent( new BuyLoadUIProFromStartPageEvent() );
		}
		else if( licensedModule == LicensedModule.ServiceV )
		{
			Analytics.getAnalyticsManager().trackEvent( new BuyServiceVProFromStartPageEvent() );
		}
	}

	/**
	 * Same three-way mapping to renew events. Unlisted modules are renewed without an event.
	 */
	private void sendRenewProAnalyticsEvent( LicensedModule licensedModule )
	{
		if( licensedModule == LicensedModule.SoapUIPro )
		{
			Analytics.getAnalyticsManager().trackEvent( new RenewSoapUIProFromStartPageEvent() );
		}
		else if( licensedModule == LicensedModule.LoadUI )
		{
			Analytics.getAnalyticsManager().trackEvent( new RenewLoadUIProFromStartPageEvent() );
		}
		else if( licensedModule == LicensedModule.ServiceV )
		{
			Analytics.getAnalyticsManager().trackEvent( new RenewServiceVProFromStartPageEvent() );
		}
	}
}
