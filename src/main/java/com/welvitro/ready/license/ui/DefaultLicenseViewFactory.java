/*
 * Guice-wired factory for the license manager's Swing views and panels. Actions that need
 * injection come from Providers, so each view gets its action from the injector when it is
 * created, while BuyLicenseAction and ComposeEmailAction are constructed directly. The license
 * manager view and the export-and-deactivate view also receive this same factory instance and the
 * injected proxy handler.
 */
package com.welvitro.ready.license.ui;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.ComposeEmailAction;
import com.welvitro.ready.license.action.DeactivateLicenseAction;
import com.welvitro.ready.license.action.ExportLicenseAction;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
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

public class DefaultLicenseViewFactory implements LicenseViewFactory {

    /**
     * Field injection: these fields stay null if the factory is created with new instead of by the
     * injector.
     */
    @Inject
    Provider<StartTrialAction> startTrialAction;
    @Inject
    ProtectionProxyHandler proxyHandler;
    @Inject
    Provider<ExportLicenseAction> exportLicenseAction;
    @Inject
    Provider<DeactivateLicenseAction> deactivateLicenseAction;

    @Override
    public LicenseManagerView createLicenseManagerView(Dialog owner, LicensedModule licensedModule, Runnable onClose){
        // onClose is passed through unchanged, along with this factory.
        return new LicenseManagerView(
                owner,
                licensedModule,
                onClose,
                this,
                proxyHandler
        );
    }

    @Override
    public ExportAndDeactivateLicenseView createDeactivateLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler viewHandler, Runnable onCancel){
        // Both actions are fetched from their Providers on every call, so whether views share
        // action instances depends on how they are bound.
        return new ExportAndDeactivateLicenseView(
                this,
                proxyHandler,
                exportLicenseAction.get(),
                deactivateLicenseAction.get(),
                licenseManagerService,
                viewHandler,
                onCancel
        );
    }

    @Override
    public TrialLicenseView createTrialLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler viewHandler){
        // TrialLicenseView and LicenseOverview take the same arguments, and each call builds fresh
        // Buy and ComposeEmail actions.
        return new TrialLicenseView(
                licenseManagerService,
                viewHandler,
                new BuyLicenseAction(),
                new ComposeEmailAction()
        );
    }

    @Override
    public LicenseOverview createLicenseOverview(LicenseManagerService licenseManagerService, LicenseManagerViewHandler viewHandler){
        return new LicenseOverview(
                licenseManagerService,
                viewHandler,
                new BuyLicenseAction(),
                new ComposeEmailAction()
        );
    }

    @Override
    public NoLicenseView createNoLicenseView(LicenseManagerService licenseManagerService, LicenseManagerViewHandler viewHandler){
        // The start-trial action is the only injected action this view receives.
        return new NoLicenseView(
                startTrialAction.get(),
                licenseManagerService,
                viewHandler
        );
    }

    @Override
    public ProxyInformationPanel createProxyInformationPanel(ProxyInformation proxyInformation){
        return new ProxyInformationPanel(proxyInformation);
    }

    @Override
    public LicenseEmailClickablePanel createClickableEmailLabel(String licenseId, String emailId, String salesforceId) {
        // The three ids are passed on as given, with no checks here.
        return new LicenseEmailClickablePanel(licenseId, emailId, salesforceId);
    }

    @Override
    public ContactSupportPanel createContactSupportPanel() { return new ContactSupportPanel();}
}
