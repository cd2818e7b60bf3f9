/*
 * Declares the factory that builds each license UI piece: the manager view, the deactivation view,
 * the three license-state views, and the proxy, e-mail and support panels. A view handler gets its
 * factory from its view data. That handler passes itself in as the callback holder, so the views
 * it creates can call back into it. Replacing the factory therefore changes what every view switch
 * displays.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.ui.views.ContactSupportPanel;
import com.welvitro.ready.license.ui.views.LicenseEmailClickablePanel;
import com.welvitro.ready.license.ui.views.LicenseOverview;
import com.welvitro.ready.license.ui.views.NoLicenseView;
import com.welvitro.ready.license.ui.views.ProxyInformation;
import com.welvitro.ready.license.ui.views.ProxyInformationPanel;
import com.welvitro.ready.license.ui.views.TrialLicenseView;
import com.welvitro.ready.license.ui.wizard.uninstall.ExportAndDeactivateLicenseView;

import java.awt.Dialog;

public interface LicenseViewFactory {
	/**
	 * Also takes a close handler, which the view can run to dismiss its dialog.
	 */
	LicenseManagerView createLicenseManagerView(Dialog dialog, LicensedModule licensedModule, Runnable closeHandler);
	/**
	 * The close handler lets the deactivation view end its own flow.
	 */
	ExportAndDeactivateLicenseView createDeactivateLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler callbackHolder, Runnable closeHandler);
	TrialLicenseView createTrialLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler callbackHolder);
	LicenseOverview createLicenseOverview(LicenseManagerService licenseManagerService, LicenseManagerViewHandler callbackHolder);
	NoLicenseView createNoLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler callbackHolder);
	ProxyInformationPanel createProxyInformationPanel(ProxyInformation proxyInformation);
	LicenseEmailClickablePanel createClickableEmailLabel( String text, String email, String subject );
	ContactSupportPanel createContactSupportPanel();
}
