/*
 * Configures the Swing main window around Ready API modules. It builds the UI through a
 * ReadyApiUiBuilder and chooses which module is activated at launch or when no module is licensed.
 * It also maps three module ids (FunctionalModule, LoadUIUIModule, SvpModule) to intro screens and
 * to license managers for SoapUIPro, LoadUI and ServiceV. Guice manages it as a single instance,
 * and its state lives in fields inherited from CommonSwingReadyApiUi. Ids outside the three known
 * ones get null from both lookup methods.
 */
package com.welvitro.ready.ui.swing;

import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.onboarding.IntroScreen;
import com.eviware.soapui.support.onboarding.LoadUIIntroScreen;
import com.eviware.soapui.support.onboarding.OnBoarding;
import com.eviware.soapui.support.onboarding.ServiceVIntroScreen;
import com.eviware.soapui.support.onboarding.SoapUIIntroScreen;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.netflix.governator.lifecycle.LifecycleManager;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.apis.ApisModule;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.dashboard.DashboardServices;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.starterpage.StarterPageModule;
import com.welvitro.ready.ui.ModuleLicenseMapper;
import com.welvitro.ready.ui.actions.file.ExitAction;
import com.welvitro.ready.ui.actions.file.QuickCreateFunctionalTestAction;
import com.welvitro.ready.ui.actions.file.QuickCreateLoadTestAction;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarBuilder;
import com.welvitro.servicev.SvpModule;

@Singleton
public class SwingReadyApiUi extends CommonSwingReadyApiUi
{
	@Inject
	public SwingReadyApiUi( ProductInfo productInfo, ReadyApiDisplayDispatcher displayDispatcher,
	                        Workspace workspace, LifecycleManager lifecycleManager,
	                        ReadyApiToolbarBuilder readyApiToolbarBuilder, ExitAction exitAction, ModuleLicenseMapper licenseMapper )
	{
		// Every dependency is handed to the base class. createUiBuilder later reads them back
		// through inherited fields, together with modules, which this constructor does not supply.
		super( productInfo, displayDispatcher, workspace, lifecycleManager, readyApiToolbarBuilder, exitAction, licenseMapper );
	}

	@Override
	protected CommonUiBuilder createUiBuilder()
	{
		return new ReadyApiUiBuilder( modules, displayDispatcher, workspace, readyApiToolbarBuilder, licenseMapper );
	}

	@Override
	protected void selectDefaultModule()
	{
		String defaultModuleId = getDefaultModuleId();

		// The setting reads as false when absent. When SOAPUI_NG is the default module and the
		// flag is off, it is switched on before activation. After this step the flag is true
		// whenever SOAPUI_NG is the default; for other modules it is left as it was.
		if( ModuleType.SOAPUI_NG.getId().equals( defaultModuleId ) && !ApplicationEnvironment.getSettings().getBoolean( UISettings.SHOW_SOAPUI_STARTER_PAGE_ON_LAUNCH, false ) )
		{
			ApplicationEnvironment.getSettings().setBoolean( UISettings.SHOW_SOAPUI_STARTER_PAGE_ON_LAUNCH, true );
		}

		displayDispatcher.activateModuleWithId( defaultModuleId );
	}

	@Override
	protected void showNonLicensedModule()
	{
		// With the dashboard enabled the starter page module is activated; otherwise the APIs
		// module is.
		displayDispatcher.activateModuleWithId( DashboardServices.isDashboardEnabled() ? StarterPageModule.STARTER_PAGE_MODULE_ID : ApisModule.ID );
	}

	@Override
	protected IntroScreen getIntroScreen( ReadyApiModule module, boolean readyApiWasStarted )
	{
		if( module.getId().equals( FunctionalModule.ID ) )
		{

			// Only the functional intro screen receives readyApiWasStarted; the load and ServiceV
			// screens always get false.
			return new SoapUIIntroScreen( readyApiWasStarted, new QuickCreateFunctionalTestAction(), OnBoarding.MAIN_TUTORIAL );
		}
		if( module.getId().equals( LoadUIUIModule.ID ) )
		{
			return new LoadUIIntroScreen( false, new QuickCreateLoadTestAction(), OnBoarding.LOAD_TUTORIAL );
		}
		if( module.getId().equals( SvpModule.ID ) )
		{
			// The ServiceV screen gets null in the tutorial position, unlike the other two, which
			// each get an OnBoarding tutorial.
			return new ServiceVIntroScreen( false, new QuickCreateVirtAction(), null );
		}
		// Any other module id has no intro screen, so callers must handle null.
		return null;
	}

	protected LicenseManagerService getLicenseManagerService( ReadyApiModule module )
	{
		// Module ids map to licensed modules exactly as in getIntroScreen: FunctionalModule to
		// SoapUIPro, LoadUIUIModule to LoadUI, SvpModule to ServiceV.
		LicenseService licenseService = LicenseManagerServiceFactory.getInstance();
		if( module.getId().equals( FunctionalModule.ID ) )
		{
			return licenseService.getLicenseManager( LicensedModule.SoapUIPro );
		}
		if( module.getId().equals( LoadUIUIModule.ID ) )
		{
			return licenseService.getLicenseManager( LicensedModule.LoadUI );
		}
		if( module.getId().equals( SvpModule.ID ) )
		{
			return licenseService.getLicenseManager( LicensedModule.ServiceV );
		}
		// Any other module id has no license manager, and null is returned.
		return null;
	}
}
