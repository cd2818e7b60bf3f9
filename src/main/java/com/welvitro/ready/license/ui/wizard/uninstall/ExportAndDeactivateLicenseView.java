/*
 * Builds a panel that lets the user export the licence of the licence manager's module and then
 * deactivate it on this machine. Export runs the export action straight from its button.
 * Deactivate sets up the proxy from the proxy handler only for the length of the deactivate
 * action, then shows the current licence and runs the close callback. Cancel runs the same
 * callback, so the owner of the view decides what closing means.
 */
package com.welvitro.ready.license.ui.wizard.uninstall;

import com.welvitro.ready.license.action.DeactivateLicenseAction;
import com.welvitro.ready.license.action.ExportLicenseAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
import com.welvitro.ready.license.ui.LicenseViewFactory;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Moving a node-locked licence to another machine: export the licence file, then deactivate it
 * here (the deactivation goes through the proxy shown, if one is set).
 */
public class ExportAndDeactivateLicenseView extends BuilderBasedPanel {

    private final LicenseViewFactory viewFactory;
    private final ProtectionProxyHandler proxyHandler;
    private final ExportLicenseAction exportLicenseAction;
    private final DeactivateLicenseAction deactivateLicenseAction;
    private final LicenseManagerService licenseManager;
    private final LicenseManagerViewHandler viewHandler;
    /**
     * Run by Cancel and after each deactivation that returns without an exception;
     * DeactivateLicenseDialog passes its dispose here.
     */
    private final Runnable onCancel;

    public ExportAndDeactivateLicenseView(LicenseViewFactory viewFactory, ProtectionProxyHandler proxyHandler, ExportLicenseAction exportLicenseAction,
                                          DeactivateLicenseAction deactivateLicenseAction, LicenseManagerService licenseManager,
                                          LicenseManagerViewHandler viewHandler, Runnable onCancel) {
        this.viewFactory = viewFactory;
        this.proxyHandler = proxyHandler;
        this.exportLicenseAction = exportLicenseAction;
        this.deactivateLicenseAction = deactivateLicenseAction;
        this.licenseManager = licenseManager;
        this.viewHandler = viewHandler;
        this.onCancel = onCancel;
        doBuild();
    }

    @Override
    protected void build() {
        // MigLayout with wrap puts each added component on its own row of the single growing
        // column: text, proxy panel, then buttons, with 8 pixel gaps.
        setLayout(new MigLayout("wrap", "8[grow, fill]8", "8[]8[]8[]8"));
        setBackground(GlobalStyles.defaultPanelBackgroundColor());
        labelBuilder.withText("<html>To use the " + licenseManager.getLicensedModule().getModernName()
                + " license on another computer, export it, then deactivate it on this computer.</html>").addTo(this);
        add(viewFactory.createProxyInformationPanel(proxyHandler.getProxyInformation()));
        JPanel buttons = panelBuilder.withLayout(new MigLayout("", "0[]8[]8[]0", "0[]0")).addTo(this);
        // Built from the action itself, so the button takes its text and enabled state from that
        // action.
        buttons.add(new JButton(exportLicenseAction));
        buttonBuilder.withText("Deactivate").withActionListener(this::deactivate).addTo(buttons);
        buttonBuilder.withText("Cancel").withActionListener(e -> onCancel.run()).addTo(buttons);
    }

    private void deactivate(ActionEvent event) {
        // The proxy is set just before the action and restored in finally, so it is put back even
        // when the action throws.
        proxyHandler.setUpProxy();
        try {
            deactivateLicenseAction.actionPerformed(event);
        } finally {
            proxyHandler.restore();
        }
        // Reached only when the action returns normally; an exception skips the refresh and the
        // close after the proxy is restored.
        viewHandler.showCurrentLicense();
        onCancel.run();
    }
}
