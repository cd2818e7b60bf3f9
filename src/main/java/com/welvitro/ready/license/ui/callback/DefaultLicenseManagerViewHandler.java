/*
 * Drives the license manager window for one license manager service. It picks which license view
 * fits the current license state and swaps it into a parent panel. It also carries out the user
 * actions the views trigger: checking in a floating license, deactivating, installing, buying and
 * closing. The only mutable state is the view currently shown, and it is replaced only through
 * setCurrentView on the Swing event thread. Collaborators such as the view factory, proxy handler,
 * parent dialog, buy action and close handler come from the view data. After a check-in, the view
 * is rebuilt so it reflects the new license state.
 */
package com.welvitro.ready.license.ui.callback;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
import com.welvitro.ready.license.ui.LicenseViewFactory;
import com.welvitro.ready.license.ui.wizard.install.InstallLicenseWizard;
import com.welvitro.ready.license.ui.wizard.uninstall.DeactivateLicenseDialog;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.util.StubbedFuture;

import java.awt.Dialog;
import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLicenseManagerViewHandler implements LicenseManagerViewHandler {
	private final static Logger logger = LoggerFactory.getLogger( DefaultLicenseManagerViewHandler.class );
	private final LicenseManagerService licenseManager;
	private final LicensedModule licensedModule;
	private final LicenseManagerViewData viewData;
	private final JPanel viewParentPanel;
	/**
	 * The view shown in viewParentPanel, kept so it can be released before it is replaced or when
	 * this handler is released.
	 */
	private JPanel currentView;
	
	public DefaultLicenseManagerViewHandler( LicenseManagerService licenseManager, LicenseManagerViewData viewData, JPanel viewParentPanel ) {
		super();
		this.licenseManager = licenseManager;
		// licenseManager must not be null, because its module is read here and cached for messages
		// and the install wizard.
		this.licensedModule = licenseManager.getLicensedModule();
		this.viewData = viewData;
		this.viewParentPanel = viewParentPanel;
	}
	private void releaseCurrentView()
	{
		// Only views that implement Releasable get a release call; any other view is simply
		// dropped.
		if( currentView instanceof Releasable ) {
			((Releasable)currentView).release();
		}
		currentView = null;
	}
	private void setCurrentView( JPanel newView, final JPanel parentPanel ) {
		// Runs on the event thread and waits, so the new view is in place when the caller returns.
		// The old view is released before it is removed, and revalidate makes the parent lay out
		// the new child.
		UISupport.invokeAndWaitIfNotInEDT( () -> {
			releaseCurrentView();
			parentPanel.removeAll();
			parentPanel.add( newView );
			parentPanel.revalidate();
			currentView = newView;
		} );
	}
	
	/**
	 * Sets up the proxy, requires a valid license that is floating, checks it in, and notifies
	 * listeners. Every failure is reported to the user as a dialog and not rethrown.
	 */
	private void tryCheckingInFloatingLicense() {
		final ProtectionProxyHandler proxyHandler = viewData.getProtectionProxyHandler();
		try{
			proxyHandler.setUpProxy();
			if( licenseManager.isLicenseValid() ){
				try {
					if( !licenseManager.isFloatingLicense() ) {
						UISupport.showErrorMessage( licensedModule.getModernName() + ": Can't check in a non-floating license." );
						return;
					}
					licenseManager.checkInFloatingLicense();
					// Posted asynchronously under the origin module's name with reason
					// LICENSE_DEACTIVATED, so subscribers can react without blocking this dialog
					// flow.
					EventBus.getEventBus().postAsync( new LicenseLostMessage( licenseManager.getOriginLicensedModule().name(), LicenseLostMessage.Reason.LICENSE_DEACTIVATED ) );
					UISupport.showInfoMessage( licensedModule.getModernName() + " license has been checked in successfully. Pro features will be disabled." );
					logger.debug( "License checked in" );
				} catch (Exception e) {
					final String errorMessage = "Failed to check in " + licensedModule.getModernName() + " license.";
					logger.error( errorMessage, e );
					UISupport.showErrorMessage( errorMessage );
				}
			} else {
				UISupport.showErrorMessage( "No valid " + licensedModule.getModernName() + " floating license found." );
			}
		}finally{
			// Restores the proxy on every path, including the early return for a non-floating
			// license.
			proxyHandler.restore();
		}
	}
	
	/**
	 * Deactivates the licenses of other Ready API modules that share this license's id, compared
	 * case-insensitively. For example, if this module held id "AB12" and another module holds
	 * "ab12", that other module is deactivated. Nothing happens for null info or an empty id.
	 */
	private void deactivateRelatedLicenses( ModuleLicenseInfo currentLicenseInfo )
	{
		if( currentLicenseInfo == null )
			return;
		
		final String currentLicenseId = currentLicenseInfo.getLicenseId();
		if( StringUtils.isNullOrEmpty( currentLicenseId ) )
			return;
		
		final List<LicenseManagerService> readyApiLicenseManagers = LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers();
		for( LicenseManagerService lm : readyApiLicenseManagers )
		{
			// Skips this handler's own module, which the caller has already deactivated.
			if( lm.getLicensedModule() == licenseManager.getLicensedModule() )
				continue;
			final ModuleLicenseInfo lmLicenseInfo = lm.getLicenseInfo();
			
			if( lmLicenseInfo == null || !currentLicenseId.equalsIgnoreCase( lmLicenseInfo.getLicenseId() ) )
				continue;
			
			lm.deactivateLicense( false );
		}
	}
	@Override
	public void release() {
		releaseCurrentView();
	}
	@Override
	public Future<Boolean> isServerAvailable() {
		// Without view data, the server is reported available through a StubbedFuture holding
		// true.
		if( viewData == null )
			return new StubbedFuture<>( true );
		return viewData.getServerAvailableFuture();
	}
	@Override
	public void showExport()
	{
		logger.debug( "Opening deactivation dialog" );
		final LicenseViewFactory viewFactory = viewData.getViewFactory();
		final DeactivateLicenseDialog deactivateLicenseDialog = new DeactivateLicenseDialog(licenseManager, this, viewFactory);
		// The minimum size is set before pack, so pack never shrinks the dialog below 850 by 300.
		deactivateLicenseDialog.setMinimumSize(new Dimension(850, 300));
		deactivateLicenseDialog.pack();

		UISupport.showDialog( deactivateLicenseDialog );
	}
	@Override
	public void onCheckin() {
		logger.debug( "Trying to check out floating license" );
		tryCheckingInFloatingLicense();
		// Runs whatever the check-in outcome, so the panel matches the new license state.
		showCurrentLicense();
	}
	@Override
	public void showAddNewLicense() {
		logger.debug( "Opening add new license dialog" );
		final Dialog parentDialog = viewData.getParentDialog();
		InstallLicenseWizard licenseWizard = new InstallLicenseWizard( parentDialog, licensedModule );
		licenseWizard.execute();
		
	}
	@Override
	public void releaseSlmLicense() {
		// The info is captured before deactivation so its license id can still be used to find
		// related licenses.
		ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
		licenseManager.deactivateLicense( false );
		deactivateRelatedLicenses( licenseInfo );
	}
	@Override
	public void showCurrentLicense() {
		if( licenseManager == null ) {
			return;
		}
		
		final ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
		final LicenseViewFactory viewFactory = viewData.getViewFactory();

		// -1 stands for missing license info, which also keeps the trial branch from matching.
		long daysUntilExpiration = licenseInfo != null ? LicenseUtil.getDaysUntilExpiration( licenseInfo ) : -1;
		// Order matters: a recently expired pro license, or a valid commercial one, shows the
		// overview. Otherwise a trial with zero or more days left shows the trial view, where 0
		// still counts. Anything else, including a trial with a negative day count, shows the
		// no-license view.
		if( licenseManager.hasProExpiredRecently() || (licenseInfo != null && licenseInfo.getType().isCommercial() && licenseManager.isLicenseValid()) )
			setCurrentView( viewFactory.createLicenseOverview( licenseManager, this ), viewParentPanel );
		else if( licenseInfo != null && licenseInfo.isTrial() && daysUntilExpiration >= 0)
			setCurrentView( viewFactory.createTrialLicenseView( licenseManager, this ), viewParentPanel );
		else
			setCurrentView( viewFactory.createNoLicenseView( licenseManager, this ), viewParentPanel );
	}
	@Override
	public void onBuyLicense() {
		logger.debug( "Trying to buy license" );
		// Runs the buy action for this handler's module, with null as its first argument.
		viewData.getBuyLicenseAction().perform( null, licensedModule );
	}
	@Override
	public void closeMainDialog() {
		// Delegates to whatever close handler the view data supplies.
		viewData.getCloseHandler().run();
	}
}
