/*
 * Builds and refreshes the online-login card of the license wizard. The card shows either a login
 * prompt or, once the token manager reports a current user, a welcome line with one status row per
 * licensed module. buildOnlineLicensePanel must run first, because it creates the layout, welcome
 * label and panel map that updateOnlineLicenseStatusPanels reads. That refresh runs at the end of
 * the build, after each login click and on Refresh; it recomputes hasOnlineLicense from the token
 * manager's status map and then tells the wizard controller to update its buttons.
 * lockAvailableLicenses relies on that flag before it activates modules whose status is AVAILABLE.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.wizard.sdk.WizardController;
import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.slm.tokens.LicenseStatusInformation;
import com.welvitro.ready.slm.tokens.TokenManager;
import com.welvitro.ready.slm.tokens.UserProfile;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;
import com.welvitro.ready.ui.swing.JButtonBuilder;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

public class OnlineLicenseHelper {
	private static final String LOGIN_PANEL_ID = "LOGIN_PANEL";
	private static final String LICENSE_STATUS_PANEL_ID = "LICENSE_STATUS_PANEL";

	/**
	 * These builders are static, so they are shared by every helper instance and by the nested
	 * LicenseStatusPanel.
	 */
	private static final JPanelBuilder panelBuilder = new JPanelBuilder();
	private static final JLabelBuilder labelBuilder = new JLabelBuilder();
	private static final JButtonBuilder buttonBuilder = new JButtonBuilder();

	private final LicenseService licenseService = LicenseManagerServiceFactory.getInstance();

	private final InstallLicenseWizardData wizardData;
	private final WizardController wizardController;

	private CardLayout onlinePanelCardLayout;
	private JPanel onlinePanel;
	/**
	 * The map is keyed by SLM product id; if two modules share an id, put keeps only the later
	 * panel, so both rows are shown but only the later one is updated by a refresh.
	 */
	private Map<Integer, LicenseStatusPanel> licenseStatusPanels;
	private JLabel welcomeUserLabel;

	/**
	 * This flag stays false until the first refresh and only changes when a refresh runs.
	 */
	private boolean hasOnlineLicense;

	/**
	 * The constructor builds no UI; the UI fields stay null until buildOnlineLicensePanel runs,
	 * and the controller is read once, here.
	 */
	public OnlineLicenseHelper(InstallLicenseWizardData wizardData) {
		this.wizardData = wizardData;
		this.wizardController = wizardData.getWizardController();
	}

	public void buildOnlineLicensePanel(JPanel parentPanel) {
		onlinePanelCardLayout = new CardLayout();
		// The card is registered in the parent under LicenseSource.ONLINE.name(), which is the key
		// the parent uses to switch to this card.
		onlinePanel = panelBuilder
				.withLayout(onlinePanelCardLayout)
				.withBorder(new MatteBorder(1, 1, 1, 1, GlobalStyles.defaultBorderColor()))
				.addTo(parentPanel, LicenseSource.ONLINE.name());

		JPanel loginPanel = panelBuilder.withLayout(new MigLayout("wrap", "8[]8", "8[]8[]8"))
				.addTo(onlinePanel, LOGIN_PANEL_ID);

		labelBuilder
				.withText(Messages.ONLINE_PANEL_LOGIN_TITLE_LABEL)
				.withFont(GlobalStyles.regularBoldFont()).addTo(loginPanel);

		// After login the refresh reads getCurrentUser, so the status card appears only if a user
		// is present at that point; otherwise the login card stays on screen.
		buttonBuilder.withText(Messages.ONLINE_PANEL_LOGIN_BUTTON)
				.withActionListener(event -> {
					DefaultTokenManager.getInstance().login(true, true);
					updateOnlineLicenseStatusPanels();
				})
				.addTo(loginPanel, "right");

		JPanel statusPanel = panelBuilder.withLayout(new MigLayout("wrap", "8[grow, fill]8", "8[]8")).addTo(onlinePanel,
				LICENSE_STATUS_PANEL_ID);
		welcomeUserLabel = labelBuilder.withFont(GlobalStyles.regularBoldFont()).addTo(statusPanel);

		licenseStatusPanels = new HashMap();
		for (LicensedModule licensedModule : wizardData.licensedModules) {
			// The panel starts with a null status, so it shows "No license available" until a
			// refresh supplies real data.
			LicenseStatusPanel licenseStatusPanel = new LicenseStatusPanel(licensedModule.getModernName(), null);
			licenseStatusPanels.put(licensedModule.getSlmProductId(), licenseStatusPanel);
			statusPanel.add(licenseStatusPanel);
		}

		final JPanel buttonPanel = panelBuilder.withLayout(new FlowLayout(FlowLayout.RIGHT)).addTo(statusPanel);
		buttonBuilder
				.withText(Messages.ONLINE_PANEL_REFRESH_BUTTON)
				.withActionListener(event -> updateOnlineLicenseStatusPanels())
				.addTo(buttonPanel);

		// This initial refresh picks which card is visible and sets hasOnlineLicense before the
		// wizard first queries it.
		updateOnlineLicenseStatusPanels();
	}

	private void updateOnlineLicenseStatusPanels() {
		TokenManager tokenManager = DefaultTokenManager.getInstance();
		UserProfile user = tokenManager.getCurrentUser();
		if (user == null) {
			onlinePanelCardLayout.show(onlinePanel, LOGIN_PANEL_ID);
		} else {
			welcomeUserLabel.setText(String.format(Messages.ONLINE_PANEL_WELCOME_USER_S_TITLE_LABEL, user.getUserName
					()));
			onlinePanelCardLayout.show(onlinePanel, LICENSE_STATUS_PANEL_ID);
		}

		// The flag is reset before the loop, so a license that disappeared since the last refresh
		// clears it.
		hasOnlineLicense = false;
		Map<Integer, LicenseStatusInformation> licenseStatuses = tokenManager.getLicenseStatuses();
		for (Map.Entry<Integer, LicenseStatusPanel> entry : licenseStatusPanels.entrySet()) {
			LicenseStatusPanel panel = entry.getValue();
			// getOrDefault with null behaves like get, and a module missing from the map gets
			// no-license text. Example: with statuses {101: AVAILABLE} and panels for 101 and 102,
			// panel 101 shows the available text, panel 102 shows "No license available", and the
			// flag ends up true.
			LicenseStatusInformation licenseStatus = licenseStatuses.getOrDefault(entry.getKey(), null);
			panel.updateStatus(licenseStatus);

			// The flag is an OR across modules, so a single AVAILABLE module is enough; it is
			// computed even when no user is logged in and the status card is hidden.
			hasOnlineLicense = hasOnlineLicense ||
					(licenseStatus != null && licenseStatus.getStatus() == (LicenseStatusInformation.LicenseStatus.AVAILABLE));
		}

		// This call comes last, after the flag is final, so any button state derived from
		// hasOnlineLicense sees the new value.
		wizardController.updateButtons();
	}

	public boolean hasOnlineLicense() {
		return hasOnlineLicense;
	}

	/**
	 * The method returns false, and activates nothing, when the last refresh found no available
	 * license. Otherwise it fetches the statuses again and walks wizardData.licensedModules rather
	 * than the panel map. It activates each module that is AVAILABLE now, and returns true even if
	 * the fresh statuses no longer list any.
	 */
	public boolean lockAvailableLicenses() {
		if (!hasOnlineLicense) {
			return false;
		}

		TokenManager tokenManager = DefaultTokenManager.getInstance();
		Map<Integer, LicenseStatusInformation> licenseStatuses = tokenManager.getLicenseStatuses();
		for (LicensedModule licensedModule : wizardData.licensedModules) {
			LicenseStatusInformation licenseStatus = licenseStatuses.getOrDefault(licensedModule.getSlmProductId(), null);
			if (licenseStatus != null && licenseStatus.getStatus() == (LicenseStatusInformation.LicenseStatus.AVAILABLE)) {
				licenseService.getLicenseManager(licensedModule).activateLicense();
			}
		}
		return true;
	}

	static class LicenseStatusPanel extends BuilderBasedPanel {
		private final String productTitle;
		private final LicenseStatusInformation licenseStatusInformation;
		private JLabel licenseStatusLabel;

		/**
		 * The constructor assigns both fields before calling doBuild, because build reads them.
		 */
		LicenseStatusPanel(String productTitle, LicenseStatusInformation licenseStatusInformation) {
			this.productTitle = productTitle;
			this.licenseStatusInformation = licenseStatusInformation;

			doBuild();
		}

		@Override
		protected void build() {
			setLayout(new MigLayout("wrap", "0[grow, fill]0", "16[]8[]0"));

			labelBuilder
					.withText(productTitle)
					.withFont(GlobalStyles.regularBoldFont())
					.addTo(LicenseStatusPanel.this);
			// updateStatus writes to this label, so the label must be created before updateStatus
			// is called at the end of build.
			licenseStatusLabel = labelBuilder.addTo(LicenseStatusPanel.this);

			updateStatus(licenseStatusInformation);
		}

		/**
		 * A null status shows the same text as NO_LICENSES; a status not covered by the three
		 * cases leaves the label unchanged.
		 */
		public void updateStatus(LicenseStatusInformation licenseStatusInformation) {
			if (licenseStatusInformation == null) {
				licenseStatusLabel.setText(Messages.ONLINE_PANEL_STATUS_NO_LICENSE_AVAILABLE);
				return;
			}

			switch (licenseStatusInformation.getStatus()) {
				case AVAILABLE:
					// Trial and regular licenses use different templates, but both put the
					// expiration date into %s through its string form.
					if (licenseStatusInformation.isTrial()) {
						licenseStatusLabel.setText(String.format(Messages.ONLINE_PANEL_STATUS_TRIAL_LICENSE_AVAILABLE_EXPIRE_AT_S, licenseStatusInformation.getExpirationDate()));
					} else {
						licenseStatusLabel.setText(String.format(Messages.ONLINE_PANEL_STATUS_LICENSE_AVAILABLE_EXPIRE_AT_S, licenseStatusInformation.getExpirationDate()));
					}

					break;
				case EXPIRED:
					licenseStatusLabel.setText(String.format(Messages.ONLINE_PANEL_STATUS_LICENSE_EXPIRED_AT_S, licenseStatusInformation.getExpirationDate()));
					break;
				case NO_LICENSES:
					licenseStatusLabel.setText(Messages.ONLINE_PANEL_STATUS_NO_LICENSE_AVAILABLE);
					break;
			}
		}
	}
}
