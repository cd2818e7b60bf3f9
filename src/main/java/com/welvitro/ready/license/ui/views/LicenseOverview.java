/*
 * Builds the licence manager's view of a module's current licence from LicenseManagerService. It
 * shows a renewal notice when the licence is about to expire or has expired recently, the licence
 * properties, and buttons that hand control back to LicenseManagerViewHandler. The panel registers
 * with the application event bus while it is built and rebuilds the manager's view when a
 * licence-lost or licence-updated message names its module. Whoever creates it must call release,
 * or the bus keeps sending it messages.
 */
package com.welvitro.ready.license.ui.views;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseExpirationStruct;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.ComposeEmailAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.links.ColoredFlatButton;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;

import java.util.Collections;
import java.util.Date;

import javax.swing.JPanel;

import net.engio.mbassy.listener.Handler;

/**
 * The commercial licence of a module: its owner, number, type and expiry (with renewal buttons once
 * it expires within a month or has expired), and the actions on it: install another, check a
 * floating licence in, or export and deactivate a node-locked one.
 */
public class LicenseOverview extends BuilderBasedPanel implements Releasable {

    private final LicenseManagerService licenseManager;
    private final LicenseManagerViewHandler callbackHolder;
    private final BuyLicenseAction buyLicenseAction;
    private final ComposeEmailAction composeEmailAction;

    public LicenseOverview(LicenseManagerService licenseManager, LicenseManagerViewHandler callbackHolder,
                           BuyLicenseAction buyLicenseAction, ComposeEmailAction composeEmailAction) {
        this.licenseManager = licenseManager;
        this.callbackHolder = callbackHolder;
        this.buyLicenseAction = buyLicenseAction;
        this.composeEmailAction = composeEmailAction;
        // Registering before doBuild means update messages can arrive as soon as the panel exists;
        // release is the only place it is unregistered.
        EventBus.getEventBus().register(this);
        setLayout(new LicenseStyles.PanelWithFooterStyle().layout);
        setBackground(GlobalStyles.defaultPanelBackgroundColor());
        doBuild();
    }

    @Override
    protected void build() {
        ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
        JPanel headerPanel = panelBuilder.withPanelStyle(new LicenseStyles.PanelWithHeaderStyle()).addTo(this);
        // A null licence never gets the notice, even when the manager reports a recent expiry,
        // because the day count below needs licence info.
        if (licenseInfo != null && (LicenseUtil.proLicenseExpires(licenseManager) || licenseManager.hasProExpiredRecently())) {
            JPanel notification = panelBuilder.withPanelStyle(new LicenseStyles.NotificationPanelStyle()).addTo(headerPanel);
            long days = LicenseUtil.getDaysUntilExpiration(licenseInfo);
            // A negative count means the licence has already expired. For example, 1 gives
            // "expires in 1 day" and 3 gives "expires in 3 days". The long is cast to int only for
            // the plural check.
            labelBuilder.withText(days < 0 ? "The license has expired" : String.format("The license expires in %s %s", days, StringUtils.maybePlural("day", (int) days)))
                    .withFont(GlobalStyles.titleFont()).addTo(notification);
            notification.add(new ColoredFlatButton("BUY RENEWAL", new OpenWebPageActionListener(licenseManager, buyLicenseAction), GlobalStyles.buttonBackgroundColor()));
            // The source string "LicenseOverview" is what the e-mail listener reports to
            // analytics.
            notification.add(new ColoredFlatButton("NOTIFY PURCHASER", new OpenEmailActionListener(licenseManager, composeEmailAction, "LicenseOverview"),
                    GlobalStyles.buttonBackgroundColor()));
        }
        JPanel properties = panelBuilder.withPanelStyle(new LicenseStyles.LicensePropertiesPanelStyle()).addTo(headerPanel);
        // The title comes from the origin module, while refresh and both listeners use
        // getLicensedModule; the two may be different modules.
        labelBuilder.withText(licenseManager.getOriginLicensedModule().getModernName()).withFont(GlobalStyles.titleFont()).addTo(properties, "dock north");
        if (licenseInfo != null) {
            // A licence without a type shows an empty value and does not fail.
            addProperty(properties, "License Type:", licenseInfo.getType() == null ? "" : licenseInfo.getType().getLicenseTypeName());
            addProperty(properties, "License Number:", licenseInfo.getLicenseId());
            addProperty(properties, "Licensed to:", licenseInfo.getName());
            addProperty(properties, "Organization:", licenseInfo.getOrganization());
            Date expiration = licenseInfo.getExpirationDate();
            addProperty(properties, "Expiration date:", expiration == null ? "" : DateUtil.formatDate(expiration));
        }
        // The server row is shown whenever the manager reports a floating licence, even when there
        // is no licence info.
        if (licenseManager.isFloatingLicense()) {
            addProperty(properties, "License server:", licenseManager.getFloatingLicenseServerAddress());
        }
        String related = licenseManager.getRelatedLicenseMessage();
        if (StringUtils.hasContent(related)) {
            // An empty name keeps the name and value labels paired, because addProperty always
            // adds exactly two labels.
            addProperty(properties, "", related);
        }

        JPanel buttons = panelBuilder.withPanelStyle(new LicenseStyles.LeftButtonsPanelStyle()).addTo(this);
        buttonBuilder.withText("Install license...").withActionListener(e -> callbackHolder.showAddNewLicense()).addTo(buttons);
        // Exactly one of the two actions appears: check-in for floating licences, export or
        // deactivate for every other licence.
        if (licenseManager.isFloatingLicense()) {
            buttonBuilder.withText("Check in license").withActionListener(e -> callbackHolder.onCheckin()).addTo(buttons);
        } else {
            buttonBuilder.withText("Export / Deactivate...").withActionListener(e -> callbackHolder.showExport()).addTo(buttons);
        }
    }

    private void addProperty(JPanel panel, String name, String value) {
        labelBuilder.withText(name).addTo(panel);
        // A null value is shown as an empty label, so properties with a null field still take up
        // their row.
        labelBuilder.withText(value == null ? "" : value).addTo(panel);
    }

    private void refresh(LicenseMessage message) {
        // Messages about other modules are ignored, so one module's licence change does not redraw
        // the overview of another module.
        if (LicenseUtil.nameMatchesModule(message.getLicensedModuleName(), licenseManager.getLicensedModule())) {
            callbackHolder.showCurrentLicense();
        }
    }

    /**
     * Called by the event bus for each licence-lost message while the panel is registered.
     */
    @Handler
    public void handleLicenseLost(LicenseLostMessage message) {
        refresh(message);
    }

    /**
     * Called by the event bus for each licence-updated message while the panel is registered.
     */
    @Handler
    public void handleLicenseUpdate(LicenseUpdatedMessage message) {
        refresh(message);
    }

    @Override
    public void release() {
        // Must run when the panel is discarded; otherwise the bus keeps a reference to it and goes
        // on calling refresh.
        EventBus.getEventBus().unregister(this);
    }

    /**
     * Opens the store to renew the module's licence.
     */
    public static class OpenWebPageActionListener implements Runnable {
        private final LicenseManagerService licenseManager;
        private final BuyLicenseAction buyLicenseAction;

        public OpenWebPageActionListener(LicenseManagerService licenseManager, BuyLicenseAction buyLicenseAction) {
            this.licenseManager = licenseManager;
            this.buyLicenseAction = buyLicenseAction;
        }

        @Override
        public void run() {
            // The module is read when the button is pressed, not when the panel was built.
            buyLicenseAction.perform(null, licenseManager.getLicensedModule());
        }
    }

    /**
     * Writes the purchaser an e-mail about renewing the module's licence.
     */
    public static class OpenEmailActionListener implements Runnable {
        private final LicenseManagerService licenseManager;
        private final ComposeEmailAction composeEmailAction;
        private final String source;

        public OpenEmailActionListener(LicenseManagerService licenseManager, ComposeEmailAction composeEmailAction, String source) {
            this.licenseManager = licenseManager;
            this.composeEmailAction = composeEmailAction;
            this.source = source;
        }

        @Override
        public void run() {
            ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
            // Without licence info there is nothing to report, so neither the e-mail nor the
            // analytics event is produced.
            if (licenseInfo == null) {
                return;
            }
            // The list holds this one module, with its licence number and remaining days, and can
            // be negative after expiry.
            composeEmailAction.perform(null, Collections.singletonList(new LicenseExpirationStruct(licenseManager.getLicensedModule(),
                    licenseInfo.getLicenseId(), LicenseUtil.getDaysUntilExpiration(licenseInfo))));
            // The analytics event is recorded only after the compose action has been started.
            Analytics.trackAction(ReadyApiActions.OPEN_EMAIL_CLIENT, "Source", source);
        }
    }
}
