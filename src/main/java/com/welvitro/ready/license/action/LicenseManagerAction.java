/*
 * Keeps one lazily created action that opens the licence manager dialog, built from a view factory
 * taken from a Guice injector created with no modules. Two static flags stop the dialog opening
 * twice, or while an installation dialog is showing. perform sets one for the life of the dialog
 * and clears it in finally. Installation code sets the other through setInstallationDialogOpened.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Guice;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.DefaultLicenseViewFactory;
import com.welvitro.ready.license.ui.LicenseManagerDialog;
import com.welvitro.ready.license.ui.LicenseViewFactory;

/**
 * Opens the licence manager on a module. While it, or a licence installation, is open the
 * licences are refreshed by the dialogs themselves.
 */
public class LicenseManagerAction extends AbstractSoapUIAction<ModelItem> {

    /**
     * Written only inside the synchronized getInstance, so concurrent first calls still create a
     * single instance.
     */
    private static LicenseManagerAction instance;
    /**
     * Volatile so that isLicenseManagerOpened, read from another thread, sees the latest value.
     */
    private static volatile boolean licenseManagerOpened;
    private static volatile boolean installationDialogOpened;

    private final LicenseViewFactory licenseViewFactory;

    private LicenseManagerAction(LicenseViewFactory licenseViewFactory) {
        super("Manage Licenses", "Shows the licenses of the modules");
        this.licenseViewFactory = licenseViewFactory;
    }

    /**
     * The views get their actions injected by a licence-only injector.
     */
    public static synchronized LicenseManagerAction getInstance() {
        if (instance == null) {
            // An injector with no modules resolves DefaultLicenseViewFactory and its dependencies
            // through just-in-time bindings.
            instance = new LicenseManagerAction(Guice.createInjector().getInstance(DefaultLicenseViewFactory.class));
        }
        return instance;
    }

    public static boolean isLicenseManagerOpened() {
        return licenseManagerOpened;
    }

    public static void setInstallationDialogOpened(boolean opened) {
        installationDialogOpened = opened;
    }

    /**
     * @param param the module to show first
     */
    @Override
    public void perform(ModelItem target, Object param) {
        // Returns silently, with no message, while either dialog is open.
        if (licenseManagerOpened || installationDialogOpened) {
            return;
        }
        Analytics.trackAction(ReadyApiActions.SHOW_LICENSES);
        licenseManagerOpened = true;
        try {
            // param must be a LicensedModule or null, otherwise a ClassCastException is thrown.
            // The finally clears the flag in either case.
            LicenseManagerDialog dialog = new LicenseManagerDialog(licenseViewFactory, (LicensedModule) param);
            UISupport.showDialog(dialog);
        } finally {
            licenseManagerOpened = false;
        }
    }
}
