/*
 * Shows a license screen for one module when no full license applies, and picks one of three
 * layouts: an offline-trial panel when a trial link or download key exists, a base-license summary
 * with a buy-or-trial offer when the license service reports a valid license, or a "no valid
 * license" panel otherwise. The constructor assigns every field, registers the view on the shared
 * event bus and sets the layout before calling doBuild, so build and the message handlers can rely
 * on all fields. License-lost, license-updated and trial-link-formed messages for this module make
 * the callback holder show the current license, and release unregisters the view from the bus.
 */
package com.welvitro.ready.license.ui.views;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.ui.BaseCallToActionPanel;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.events.LicenseTrialLinkFormedMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.LicenseManagerMessages;
import com.welvitro.ready.license.ui.LicenseManagerView;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.links.ActivateTrialLink;
import com.welvitro.ready.ui.style.links.BuyLicenseLink;
import com.welvitro.ready.ui.style.links.ColoredFlatButton;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.net.URL;
import java.util.Collections;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.engio.mbassy.listener.Handler;
import net.miginfocom.swing.MigLayout;

public class NoLicenseView extends BuilderBasedPanel implements Releasable {

    private LicenseManagerViewHandler callbackHolder;
    private LicenseManagerService licenseManager;
    /**
     * Factory singleton, used only to ask hasValidLicense in build; it is separate from the
     * injected licenseManager.
     */
    private LicenseManagerServiceFactory licenseService;
    /**
     * Read once from the manager in the constructor; every set of trial parameters and the message
     * filter use this value, so a later change of the manager's module is not picked up here.
     */
    private LicensedModule licensedModule;
    private StartTrialAction startTrialAction;
    private BuyLicenseAction buyLicenseAction;

    public NoLicenseView(StartTrialAction startTrialAction,
                         LicenseManagerService licenseManager,
                         LicenseManagerViewHandler callbackHolder) {

        this.startTrialAction = startTrialAction;
        // Created here rather than injected; only the buy link in buildBuyPanel uses it.
        this.buyLicenseAction = new BuyLicenseAction();
        this.licenseManager = licenseManager;
        this.licenseService = LicenseManagerServiceFactory.getInstance();
        this.callbackHolder = callbackHolder;
        this.licensedModule = licenseManager.getLicensedModule();

        // Registration comes after every field the handlers read has been assigned; release must
        // be called to stop delivery once the view is discarded.
        EventBus.getEventBus().register(this);

        this.setLayout(new LicenseStyles.PanelWithFooterStyle().layout);
        this.setBackground(GlobalStyles.defaultPanelBackgroundColor());

        doBuild();
    }

    private StartTrialAction.Parameters makeTrialActionParameters() {
        return makeTrialActionParameters(null, null);
    }

    private StartTrialAction.Parameters makeTrialActionParameters(URL downloadURL) {
        return makeTrialActionParameters(downloadURL, null);
    }

    /**
     * Wraps the single module in a one-element list; the shorter overloads pass null for what they
     * omit, so the no-argument form yields (module, null, null) and the URL-only form drops the
     * key.
     */
    private StartTrialAction.Parameters makeTrialActionParameters(URL downloadURL, String downloadKey) {
        return new StartTrialAction.Parameters(Collections.singletonList(licensedModule), downloadURL, downloadKey);
    }

    /**
     * Messages whose module name does not match this view's module are ignored; a match hands
     * control to the callback holder to show the current license.
     */
    private void updateLicenseInformation(LicenseMessage licenseMessage) {
        if (LicenseUtil.nameMatchesModule(licenseMessage.getLicensedModuleName(), licensedModule)) {
            callbackHolder.showCurrentLicense();
        }
    }

    /**
     * A direct URL wins: when downloadURL is set, the key is not passed on even if present.
     * Otherwise a non-empty key is turned into a URL by LicenseUtil and both go into the
     * parameters. Example: URL null, key "k1" gives (module, getURLToDownloadTrial("k1"), "k1").
     * If neither is usable nothing is added, a case build never reaches because it checks the same
     * condition first.
     */
    private void buildTrialOfflinePanel(JComponent owner, @Nullable URL downloadURL, String downloadKey) {
        LicenseTrialOfflinePanel trialOfflinePanel = null;
        if (downloadURL != null) {
            trialOfflinePanel = new LicenseTrialOfflinePanel(startTrialAction, makeTrialActionParameters(downloadURL), callbackHolder);
        } else if (StringUtils.hasContent(downloadKey)) {
            trialOfflinePanel = new LicenseTrialOfflinePanel(startTrialAction,
                    makeTrialActionParameters( LicenseUtil.getURLToDownloadTrial(downloadKey), downloadKey), callbackHolder);
        }

        if (trialOfflinePanel != null) {
            // The offline panel goes inside a grow-fill wrapper so it takes up the space the owner
            // gives it.
            JPanel wrapperPanel = panelBuilder.withLayout(GlobalStyles.growFillLayout()).addTo(owner);
            wrapperPanel.add(trialOfflinePanel);
        }
    }

    private void buildNoValidLicensesPanel(JComponent owner) {
        String moduleModernName = licensedModule.getModernName();
        EmptyLicensePanel panel = new EmptyLicensePanel(String.format("No valid %s license found", moduleModernName));
        // BUY PRO goes through the callback holder, unlike buildBuyPanel, which uses
        // BuyLicenseLink with the local buyLicenseAction.
        ColoredFlatButton buyProButton = new ColoredFlatButton("BUY PRO", () -> callbackHolder.onBuyLicense(), GlobalStyles.buttonBackgroundColor());
        panel.addAction(buyProButton);
        // The trial link appears under the buy button only when LicenseUtil reports that trial
        // activation is available for the module.
        if (LicenseUtil.isTrialActivationAvailable(licensedModule)) {
            panel.addAction(new ActivateTrialLink(startTrialAction, ApplicationEnvironment.getWorkspace(), makeTrialActionParameters()));
        }

        JPanel wrapperPanel = panelBuilder.withLayout(GlobalStyles.growFillLayout()).addTo(owner);
        wrapperPanel.add(panel);
    }

    private void buildButtonsPanel(JComponent owner) {
        JPanel panel = panelBuilder.withPanelStyle(new LicenseStyles.LeftButtonsPanelStyle()).addTo(owner);
        buttonBuilder.withText("Install license...").withActionListener(event -> callbackHolder.showAddNewLicense())
                .withToolTipText("Install the license to start using the product.").addTo(panel);
    }

    /**
     * Offers either the trial link or the buy link, never both, on the same availability test that
     * buildNoValidLicensesPanel uses.
     */
    private void buildBuyOrGetTrialPanel(JComponent owner) {
        if (LicenseUtil.isTrialActivationAvailable(licensedModule)) {
            buildStartTrialPanel(owner);
        } else {
            buildBuyPanel(owner);
        }
    }

    private void buildBuyPanel(JComponent owner) {
        JPanel panel = panelBuilder.withPanelStyle(new LinkButtonPanelStyle()).addTo(owner);
        panel.add(new BuyLicenseLink(buyLicenseAction, null, licensedModule));
    }

    private void buildStartTrialPanel(JComponent owner) {
        JPanel panel = panelBuilder.withPanelStyle(new LinkButtonPanelStyle()).addTo(owner);
        panel.add(new ActivateTrialLink(startTrialAction, ApplicationEnvironment.getWorkspace(), makeTrialActionParameters()));
        labelBuilder.withText("Activation takes a few seconds. No download needed.").withForeground(GlobalStyles.getSubtleInformationColor())
                .withFont(GlobalStyles.subtextFont()).withHorizontalTextPosition(SwingConstants.CENTER).addTo(panel);
    }

    /**
     * The title uses the origin licensed module's name, while the activation text uses
     * licensedModule's name, so the two can differ. Labels are added in caption/value order, and
     * the empty labels fill the caption position so that the activation text and any related
     * message follow in value order.
     */
    private void buildBaseLicenseOverviewPanel(JComponent owner) {
        JPanel propertiesPanel = panelBuilder.withPanelStyle(new LicenseStyles.LicensePropertiesPanelStyle()).addTo(owner);
        String moduleModernName = licensedModule.getModernName();
        labelBuilder.withText(licenseManager.getOriginLicensedModule().getModernName())
                .withFont(GlobalStyles.titleFont())
                .withBorder(new EmptyBorder(8, 8, 8, 8))
                .addTo(propertiesPanel, "dock north");
        labelBuilder.withText("Status:").addTo(propertiesPanel);
        labelBuilder.withText("Active").addTo(propertiesPanel);
        labelBuilder.withText("License Type:").addTo(propertiesPanel);

        labelBuilder.withText("Base").withIcon(LicenseManagerView.DISABLED_PRO_ICON)
                .withHorizontalTextPosition(SwingConstants.LEFT)
                .addTo(propertiesPanel);
        labelBuilder.withText("").addTo(propertiesPanel);
        String text = String.format(LicenseManagerMessages.BASE_S_MODULE_LICENSE_ACTIVATED_LABEL,
                moduleModernName);
        labelBuilder.withText(text)
                .addTo(propertiesPanel, "top");
        // The related message and its empty caption are added only when the message has content.
        String relatedLicenseMessage = licenseManager.getRelatedLicenseMessage();
        if (StringUtils.hasContent(relatedLicenseMessage)) {
            labelBuilder.withText("").addTo(propertiesPanel);
            labelBuilder.withText(relatedLicenseMessage).addTo(propertiesPanel);
        }
    }

    /**
     * The offline-trial branch adds only the trial panel and no Install license button; both other
     * branches end with that button. Example: no trial link, an empty key and a valid license give
     * the base summary, then the trial-or-buy panel, then the button.
     */
    public void build() {
        URL trialLink = licenseManager.getTrialLink();
        String downloadKey = LicenseBootstrap.getDownloadKey();

        if (trialLink != null || StringUtils.hasContent(downloadKey)) {
            buildTrialOfflinePanel(this, trialLink, downloadKey);
        } else {
            if (licenseService.hasValidLicense()) {
                buildBaseLicenseOverviewPanel(this);
                buildBuyOrGetTrialPanel(this);
            } else {
                buildNoValidLicensesPanel(this);
            }

            buildButtonsPanel(this);
        }
    }

    @Override
    public void release() {
        EventBus.getEventBus().unregister(this);
    }

    /**
     * All three handlers funnel into updateLicenseInformation; they differ only in the message
     * type they subscribe to.
     */
    @Handler
    public void handleLicenseLost(LicenseLostMessage licenseLostMessage) {
        updateLicenseInformation(licenseLostMessage);
    }

    @Handler
    public void handleLicenseUpdate(LicenseUpdatedMessage licenseUpdatedMessage) {
        updateLicenseInformation(licenseUpdatedMessage);
    }

    @Handler
    public void handleLicenseTrialLinkFormed(LicenseTrialLinkFormedMessage trialLinkFormedMessage) {
        updateLicenseInformation(trialLinkFormedMessage);
    }

    /**
     * Call-to-action panel with one centred column: the first row grows and bottom-aligns and the
     * last grows and top-aligns, which keeps the message and actions in the vertical middle with
     * 16-pixel gaps.
     */
    private static class EmptyLicensePanel extends BaseCallToActionPanel {
        private JPanel actionsPanel;

        EmptyLicensePanel(String content) {
            super(new MigLayout("wrap", "0[grow, center]0", "0[grow, bottom]16[]16[grow, top]0"));
            setBorder(BorderFactory.createEmptyBorder());
            // Actions get their own single-column panel, added after the message so they sit
            // beneath it; each addAction wraps to a new row, with 8-pixel gaps between rows.
            actionsPanel = new JPanel(new MigLayout("wrap", "center", "0[]8[]8[]0"));
            addMessage(content);
            add(actionsPanel);
        }

        void addAction(JComponent component) {
            actionsPanel.add(component);
        }
    }

    /**
     * A single centred, growing column and one row with no outer insets; the border adds 8 pixels
     * above and below.
     */
    static class LinkButtonPanelStyle extends JPanelStyle {
        LinkButtonPanelStyle() {
            this.layout = new MigLayout("wrap", "0[grow, center]0", "0[]0");
            this.border = createTopLineBorder(8, 0, 8, 0);
        }
    }
}
