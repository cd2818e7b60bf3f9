/*
 * Shows an active trial license for one module as a notification strip, a property grid and an
 * Install license button. The constructor requires license info from the manager, registers on the
 * event bus and then calls doBuild, so build reads the dates, id and remaining days from that one
 * info object. The strip shows the start date of a reserved renewal when one exists; otherwise it
 * shows a day countdown with buy-renewal and notify-purchaser buttons. License-lost and
 * license-updated messages for the manager's module make the callback holder show the current
 * license, and release unregisters the view.
 */
package com.welvitro.ready.license.ui.views;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.ComposeEmailAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.ui.LicenseManagerView;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.links.ColoredFlatButton;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;

import net.engio.mbassy.listener.Handler;

public class TrialLicenseView extends BuilderBasedPanel implements Releasable {

    private final LicenseManagerService licenseManager;
    private final BuyLicenseAction buyLicenseAction;
    private final ComposeEmailAction composeEmailAction;
    private final LicenseManagerViewHandler callbackHolder;

    /**
     * Captured once at construction; the view keeps showing this object's values while it lives.
     */
    @Nonnull
    private final ModuleLicenseInfo licenseInfo;
    /**
     * Assigned in buildLicensePropertiesPanel; the popup adapter attached to this same field
     * changes its background.
     */
    private JTextField licenseNumberTextField;

    public TrialLicenseView(LicenseManagerService licenseManager,
                            LicenseManagerViewHandler callbackHolder,
                            BuyLicenseAction buyLicenseAction,
                            ComposeEmailAction composeEmailAction) {

        this.buyLicenseAction = buyLicenseAction;
        this.composeEmailAction = composeEmailAction;
        this.licenseManager = licenseManager;
        // Throws NullPointerException when the manager has no license info, before the view
        // registers on the bus.
        this.licenseInfo = Objects.requireNonNull(this.licenseManager.getLicenseInfo());
        this.callbackHolder = callbackHolder;

        EventBus.getEventBus().register(this);

        this.setLayout(new LicenseStyles.PanelWithFooterStyle().layout);
        this.setBackground(GlobalStyles.defaultPanelBackgroundColor());

        doBuild();
    }

    private void updateLicenseInformation(LicenseMessage licenseMessage) {
        // The module is fetched from the manager on each message rather than cached.
        if (LicenseUtil.nameMatchesModule(licenseMessage.getLicensedModuleName(), licenseManager.getLicensedModule())) {
            callbackHolder.showCurrentLicense();
        }
    }

    private void addBuyRenewButtons(JPanel panel) {
        // Both buttons hand off to LicenseOverview listeners built from the manager and the
        // matching action.
        panel.add(new ColoredFlatButton("BUY RENEWAL", new LicenseOverview.OpenWebPageActionListener(licenseManager, buyLicenseAction), GlobalStyles.buttonBackgroundColor()));
        panel.add(new ColoredFlatButton("NOTIFY PURCHASER", new LicenseOverview.OpenEmailActionListener(licenseManager, composeEmailAction, "TrialLicenseView"), GlobalStyles.buttonBackgroundColor()));
    }

    private void buildNotificationPanel(JComponent owner, long daysUntilExpiration) {
        JPanel panel = panelBuilder.withPanelStyle(new LicenseStyles.NotificationPanelStyle()).addTo(owner);
        // A reserved renewal takes precedence: the countdown and the buy/notify buttons appear
        // only when no reserve license exists.
        if (licenseManager.reserveLicenseExists()) {
            Date reservedLicenseStartDate = licenseManager.getReservedLicenseStartDate();
            String activationDateString = DateUtil.formatDate(reservedLicenseStartDate);
            String title = String.format("The renewal license is installed and will be activated on %s", activationDateString);
            labelBuilder.withText(title).addTo(panel);
        } else {
            // Example: daysUntilExpiration 5 yields "The trial license expires in 5 " plus the
            // unit inside the highlight span; the value is narrowed to int only for the plural
            // helper.
            String unit = StringUtils.maybePlural("day", (int) daysUntilExpiration);
            String title = String.format("<html>The trial license expires in <span style='color: #ff6805'>%s %s</html>", daysUntilExpiration, unit);
            labelBuilder.withText(title).withFont(GlobalStyles.titleFont()).addTo(panel);
            // A blank label whose right border adds 8 pixels, spacing the title from the buttons.
            labelBuilder.withText("   ").withFont(GlobalStyles.titleFont()).withBorder(new EmptyBorder(0, 0, 0, 8)).addTo(panel);
            addBuyRenewButtons(panel);
        }
    }

    private void buildLicensePropertiesPanel(JComponent owner, String expirationDate, String licenseNumber) {

        JPanel propertiesPanel = panelBuilder.withPanelStyle(new LicenseStyles.LicensePropertiesPanelStyle()).addTo(owner);

        labelBuilder.withText(licenseManager.getOriginLicensedModule().getModernName())
                .withFont(GlobalStyles.titleFont())
                .withBorder(new EmptyBorder(8, 8, 8, 8))
                .addTo(propertiesPanel, "dock north");

        labelBuilder.withText("Status:").addTo(propertiesPanel);

        // Computed again here, independently of the value build passes to the notification strip.
        long daysUntilExpiration = LicenseUtil.getDaysUntilExpiration(licenseInfo);
        String unit = StringUtils.maybePlural("day", (int) daysUntilExpiration);
        String statusText = String.format("Expires in %s %s", daysUntilExpiration, unit);

        labelBuilder.withText(statusText).addTo(propertiesPanel);

        labelBuilder.withText("License Type:").addTo(propertiesPanel);

        labelBuilder.withText(LicenseType.TRIAL.getLicenseTypeName()).withIcon(LicenseManagerView.PRO_ICON).withHorizontalTextPosition(SwingConstants.LEFT).addTo(propertiesPanel);

        labelBuilder.withText("License Number:").addTo(propertiesPanel);

        // Read-only and borderless on white, so it looks like a label while its text stays
        // selectable; copying is offered through the right-click popup.
        licenseNumberTextField = textFieldBuilder.withText(licenseNumber).withEditable(false).withBackground(Color.WHITE).withBorder(BorderFactory.createEmptyBorder()).
                withMouseListener(new LicenseNumberMouseAdapter()).withToolTipText("Right-click to copy").addTo(propertiesPanel);

        labelBuilder.withText("Expiration date:").addTo(propertiesPanel);

        labelBuilder.withText(expirationDate).addTo(propertiesPanel);

        String relatedLicenseMessage = licenseManager.getRelatedLicenseMessage();
        if (StringUtils.hasContent(relatedLicenseMessage)) {
            // The empty spacer takes the caption position so the related message follows it in the
            // value position.
            labelBuilder.withText("").addTo(propertiesPanel, "gapleft 8");
            labelBuilder.withText(relatedLicenseMessage).addTo(propertiesPanel);
        }
    }

    private void buildButtonsPanel(JComponent owner) {
        JPanel panel = panelBuilder.withPanelStyle(new LicenseStyles.LeftButtonsPanelStyle()).addTo(owner);
        buttonBuilder.withText("Install license...").withActionListener(event -> callbackHolder.showAddNewLicense()).addTo(panel);
    }

    /**
     * Opens a one-item copy menu on the license number field and highlights the field while the
     * menu is open.
     */
    class LicenseNumberMouseAdapter extends MouseAdapter {

        private void showPopup(MouseEvent event) {
            // Both press and release are routed here because Swing reports the popup trigger on
            // press on some platforms and on release on others; this check lets only the
            // triggering event open the menu.
            if (!event.isPopupTrigger()) {
                return;
            }

            licenseNumberTextField.setBackground(GlobalStyles.ComboBox.SELECTED_COLOR);

            JPopupMenu popup = new JPopupMenu();

            popup.addPopupMenuListener(new PopupMenuListenerAdapter() {
                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    // Runs whenever the menu hides, by selection or dismissal, so the highlight
                    // never stays behind.
                    licenseNumberTextField.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
                }
            });

            JMenuItem item = new JMenuItem("Copy to Clipboard", KeyEvent.VK_C);
            item.addActionListener(ev -> {
                // Copies the id from licenseInfo, the same value build put into the field.
                StringSelection stringSelection = new StringSelection(licenseInfo.getLicenseId());
                Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
                clpbrd.setContents(stringSelection, null);
            });
            popup.add(item);
            popup.show(event.getComponent(), event.getX(), event.getY());
        }

        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }
    }

    /**
     * A missing expiration date becomes an empty string. The notification strip and the property
     * grid share one header-style container, while the Install license button is added to the view
     * itself.
     */
    protected void build() {

        Date expirationDate = licenseInfo.getExpirationDate();
        String expirationDateString = expirationDate != null ? DateUtil.formatDate(expirationDate) : "";
        String licenseNumber = licenseInfo.getLicenseId();
        long daysUntilExpiration = LicenseUtil.getDaysUntilExpiration(licenseInfo);

        LicenseStyles.PanelWithHeaderStyle style = new LicenseStyles.PanelWithHeaderStyle();

        JPanel notificationAndPropertiesPanel = panelBuilder.withPanelStyle(style).addTo(this);

        buildNotificationPanel(notificationAndPropertiesPanel, daysUntilExpiration);

        buildLicensePropertiesPanel(notificationAndPropertiesPanel, expirationDateString, licenseNumber);

        buildButtonsPanel(this);
    }

    @Override
    public void release() {
        // Unregisters from the bus; without this call the license handlers keep being delivered
        // after the view is discarded.
        EventBus.getEventBus().unregister(this);
    }

    @Handler
    public void handleLicenseLost(LicenseLostMessage licenseLostMessage) {
        updateLicenseInformation(licenseLostMessage);
    }

    @Handler
    public void handleLicenseUpdate(LicenseUpdatedMessage licenseUpdatedMessage) {
        updateLicenseInformation(licenseUpdatedMessage);
    }
}
