/*
 * Builds the wizard step where the user picks where a license comes from: an online account, a
 * license file, a floating license server, or, in ANY_MODULES_LICENSE mode only, no license at
 * all. Each radio button writes wizardData.licenseSource and flips a CardLayout to the card named
 * after that enum constant, so the matching form is shown. The wizard's button queries and commit
 * all branch on that same shared field. Document listeners copy each text field edit straight into
 * wizardData, so commit reads values from the wizard data rather than from the Swing components.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringList;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.views.ProxyInformationPanel;
import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.slm.tokens.UserProfile;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import static com.eviware.soapui.support.StringUtils.hasContent;
import static com.welvitro.ready.ui.style.GlobalStyles.defaultBorderColor;
import static com.welvitro.ready.ui.style.GlobalStyles.getActiveBackgroundColor;
import static com.welvitro.ready.ui.style.GlobalStyles.growFillLayout;
import static com.welvitro.ready.ui.style.GlobalStyles.regularBoldFont;
import static com.welvitro.ready.ui.style.GlobalStyles.subtleInformationColor;

public class LocateLicenseStep extends InstallLicenseBaseStep {
	public final static String STEP_ID = "LOCATE_LICENSE_STEP_ID";

	/**
	 * Maps the file-type filter description to its allowed extensions. It is handed unchanged to
	 * the file dialog opened by the Browse button.
	 */
	private final Map<String, StringList> licenseExtensions = new HashMap<>();

	private JTextField licenseFileField;
	private JPanel proxyInformationPanel;
	private JTextField floatingServerUrlTextField;
	private JCheckBox useProxyCheckBox;
	private OnlineLicenseHelper onlineLicenseHelper;
	private JPanel extraPanel;
	private CardLayout extraPanelCardLayout;

	public LocateLicenseStep(InstallLicenseWizardData wizardData) {
		// The caption comes from a static helper because an instance method cannot be called while
		// the super constructor arguments are being evaluated.
		super(STEP_ID, getStepCaption(wizardData), "Locate License", wizardData);
		// Filled before doBuild so the filter map is complete before any UI that uses it is
		// created.
		licenseExtensions.put("ZIP (*.zip), License (*.key)", new StringList(new String[]{"zip", "key"}));
		doBuild();
	}

	/**
	 * With exactly one licensed module the caption names that module. With any other count it
	 * falls back to the product name, for example two modules give "Activate <product name>
	 * License".
	 */
	private static String getStepCaption(InstallLicenseWizardData wizardData) {
		if (wizardData.licensedModules.size() == 1) {
			return String.format("Activate %s License", wizardData.licensedModules.get(0).getModernName());
		}
		ProductInfo productInfo = ReadyApiProductInfo.getInstance();
		return String.format("Activate %s License", productInfo.getName());
	}

	/**
	 * Card names are LicenseSource constant names, since every form is added to extraPanel under
	 * source.name(). CardLayout ignores a name that has no card, so showing NO_LICENSE outside
	 * ANY_MODULES_LICENSE mode changes nothing.
	 */
	private void showExtraPanel(String panelName) {
		extraPanelCardLayout.show(extraPanel, panelName);
	}

	private void buildFloatingLicenseServerPanel() {
		JPanel floatingLicenseServerPanel = panelBuilder.withLayout(growFillLayout()).addTo(extraPanel, LicenseSource.SERVER.name());

		// The overwrite warning is only checked for a single module. It appears when that module
		// already holds a valid, fixed, non-trial license, because checking out a floating license
		// would replace it.
		if (wizardData.licensedModules.size() == 1) {
			LicensedModule licensedModule = wizardData.licensedModules.get(0);
			LicenseManagerService licenseManager = licenseService.getLicenseManager(licensedModule);
			ModuleLicenseInfo moduleLicenseInfo = licenseManager.getLicenseInfo();
			if (licenseManager.isLicenseValid() && moduleLicenseInfo != null
					&& moduleLicenseInfo.isFixed() && !moduleLicenseInfo.isTrial()) {
				JPanel notificationPanel = panelBuilder.withPanelStyle(new NotificationPanelStyle()).addTo(floatingLicenseServerPanel);

				labelBuilder
						.withText("A valid fixed license already exists. It will be overwritten and lost if floating license is checked out.")
						.addTo(notificationPanel);
				labelBuilder
						.withText("Please uninstall and backup the fixed license first, if you want to be able to use it in the future.")
						.addTo(notificationPanel);
			}
		}

		JPanel floatingLicensePanel = panelBuilder
				.withLayout(new MigLayout("wrap",
						"8[grow, fill]8",
						"8[]8"))
				.withBorder(new MatteBorder(1, 1, 1, 1, defaultBorderColor()))
				.addTo(floatingLicenseServerPanel);
		labelBuilder.withText("Floating license").withFont(regularBoldFont()).addTo(floatingLicensePanel);
		labelBuilder.withText("Enter License Server IP and Port (e.g. 127.0.0.1:443) or Hostname and Port (e.g. localhost:443)").addTo(floatingLicensePanel);
		// Starts from any URL already in wizardData. The listener then keeps
		// wizardData.floatingLicenseServerUrl equal to the field text, which commit validates.
		floatingServerUrlTextField = textFieldBuilder
				.withText(wizardData.floatingLicenseServerUrl)
				.withDocumentListener(new FloatingServerUrlFieldDocumentListener())
				.addTo(floatingLicensePanel);

		// The lambda reads proxyInformationPanel, which is assigned only a few lines later. This
		// works because the listener runs on a click, after build has finished.
		useProxyCheckBox = checkBoxBuilder.withText("Use Proxy").withActionListener(e -> {
			wizardData.useFloatingServerProxy = useProxyCheckBox.isSelected();
			proxyInformationPanel.setVisible(wizardData.useFloatingServerProxy);
		}).addTo(floatingLicensePanel);
		proxyInformationPanel = new ProxyInformationPanel(wizardData.proxyInformation);
		floatingLicensePanel.add(proxyInformationPanel);
		// The proxy details stay hidden until the checkbox is toggled. The toggle also records the
		// choice in wizardData.useFloatingServerProxy.
		proxyInformationPanel.setVisible(false);
	}

	private void buildHaveNoLicensePanel() {
		// Mirrors the condition in build that adds the NO_LICENSE radio button, so this card
		// exists only when its button does.
		if (wizardData.installLicenseMode != InstallLicenseMode.ANY_MODULES_LICENSE) {
			return;
		}
		JPanel haveNoLicensePanel = panelBuilder
				.withLayout(new MigLayout("",
						"8[grow, fill]8",
						"8[grow, align top]8"))
				.withBorder(new MatteBorder(1, 1, 1, 1, defaultBorderColor()))
				.addTo(extraPanel, LicenseSource.NO_LICENSE.name());

		JPanel noLicensePanel = panelBuilder
				.withLayout(new MigLayout("wrap",
						"8[grow]8",
						"0[grow]8"))
				.withBackground(getActiveBackgroundColor())
				.withBorder(new CompoundBorder(
						new MatteBorder(2, 2, 2, 2, defaultBorderColor()),
						new EmptyBorder(8, 0, 8, 0)))
				.addTo(haveNoLicensePanel);

		labelBuilder
				.withText("Select this option if you have neither SmartBear account, nor a license file.")
				.addTo(noLicensePanel);
		labelBuilder
				.withText("On the next screen, you will be able to start a trial or purchase a license.")
				.addTo(noLicensePanel);
	}

	private void buildExtraForms(JPanel parentPanel) {
		extraPanelCardLayout = new CardLayout();
		extraPanel = panelBuilder.withLayout(extraPanelCardLayout).addTo(parentPanel);

		// build creates onlineLicenseHelper before calling this method, so on that path the online
		// form is always added first.
		if (onlineLicenseHelper != null) {
			onlineLicenseHelper.buildOnlineLicensePanel(extraPanel);
		}

		JPanel licenseFilePanel = panelBuilder
				.withLayout(new MigLayout("wrap",
						"8[]8",
						"8[]8[]8"))
				.withBorder(new MatteBorder(1, 1, 1, 1, defaultBorderColor()))
				.addTo(extraPanel, LicenseSource.FILE.name());
		labelBuilder.withText("License from file").withFont(regularBoldFont()).addTo(licenseFilePanel);
		JPanel fieldPanel = panelBuilder
				.withLayout(new MigLayout("wrap",
						"0[]8[]0",
						"8[]4[]8"))
				.addTo(licenseFilePanel);

		// The field is named after the default license path and starts with that path as gray hint
		// text. The focus listener and document listener take over from there.
		licenseFileField = textFieldBuilder
				.withName(InstallLicenseWizardData.defaultLicensePath)
				.withText(InstallLicenseWizardData.defaultLicensePath)
				.withForeground(Color.GRAY)
				.withColumns(30)
				.withFocusListener(new TextFieldGrayHintFocusListener())
				.withDocumentListener(new LicenseFileFieldDocumentListener())
				.addTo(fieldPanel);

		buttonBuilder
				.withText("Browse...")
				.withActionListener(e -> {
					// Cancelling the dialog yields null, which leaves the path and the field
					// untouched.
					File selectedFile = UISupport.getFileDialogs().openFile(LocateLicenseStep.this, "Select license file",
							licenseExtensions,
							"ZIP (*.zip), License (*.key)",
							InstallLicenseWizardData.defaultLicensePath);
					String licenseFilePath = selectedFile != null ? selectedFile.getAbsolutePath() : null;
					if (licenseFilePath != null) {
						wizardData.licenseFilePath = licenseFilePath;
						// A newly chosen file counts as not yet installed. setText also fires
						// LicenseFileFieldDocumentListener, which re-reads the field and updates
						// the Next button.
						wizardData.isLicenseFileInstalled = false;
						licenseFileField.setText(wizardData.licenseFilePath);
						licenseFileField.setForeground(Color.BLACK);
					}
				})
				.addTo(fieldPanel);

		labelBuilder
				.withText("Enter path or select a file")
				.withForeground(subtleInformationColor())
				.addTo(fieldPanel, "span");

		// The floating-server and no-license cards are added after the file card, so all card
		// names exist before build shows the initial one.
		buildFloatingLicenseServerPanel();
		buildHaveNoLicensePanel();
	}

	@Override
	protected void build() {
		setLayout(new MigLayout("wrap",
				"0[grow, fill]0",
				"0[]16[grow, fill]0"));

		JPanel buttonGroupPanel = panelBuilder
				.withLayout(
						new MigLayout("wrap",
								"0[]0",
								"0[]8[]8[]0"))
				.addTo(this);
		ButtonGroup buttonGroup = new ButtonGroup();

		// DEFAULT is resolved once, here. If the SLM route is preferred or a user is signed in,
		// the source becomes ONLINE, otherwise FILE. For example, no signed-in user and no SLM
		// preference gives FILE.
		if (wizardData.licenseSource == LicenseSource.DEFAULT) {
			UserProfile user = DefaultTokenManager.getInstance().getCurrentUser();
			if (licenseService.isSlmPreferred() || user != null) {
				wizardData.licenseSource = LicenseSource.ONLINE;
			} else {
				wizardData.licenseSource = LicenseSource.FILE;
			}
		}

		// Must exist before buildExtraForms, which asks it to build the online card.
		// isFinishVisible and commit also call it without a null check.
		onlineLicenseHelper = new OnlineLicenseHelper(wizardData);

		// Each radio listener follows the same steps: record the source, switch the card, then
		// call wizardController.updateButtons. The radio that matches the resolved source starts
		// selected.
		radioButtonBuilder
				.withText(LicenseSource.ONLINE.getDescription())
				.withSelected(wizardData.licenseSource == LicenseSource.ONLINE)
				.withButtonGroup(buttonGroup)
				.withActionListener(e -> {
					wizardData.getLog().debug("{}: SmartBear license selected", "Install License");
					wizardData.licenseSource = LicenseSource.ONLINE;
					showExtraPanel(wizardData.licenseSource.name());
					wizardController.updateButtons();
				}).addTo(buttonGroupPanel);
		radioButtonBuilder
				.withText(LicenseSource.FILE.getDescription())
				.withSelected(wizardData.licenseSource == LicenseSource.FILE)
				.withButtonGroup(buttonGroup)
				.withActionListener(e -> {
					wizardData.getLog().debug("{}: License from file selected", "Install License");
					wizardData.licenseSource = LicenseSource.FILE;
					showExtraPanel(wizardData.licenseSource.name());
					wizardController.updateButtons();
				}).addTo(buttonGroupPanel);
		radioButtonBuilder.withText(LicenseSource.SERVER.getDescription())
				.withSelected(wizardData.licenseSource == LicenseSource.SERVER)
				.withButtonGroup(buttonGroup)
				.withActionListener(e -> {
					wizardData.getLog().debug("{}: Floating server license selected", "Install License");
					wizardData.licenseSource = LicenseSource.SERVER;
					showExtraPanel(wizardData.licenseSource.name());
					wizardController.updateButtons();
				}).addTo(buttonGroupPanel);

		if (wizardData.installLicenseMode == InstallLicenseMode.ANY_MODULES_LICENSE) {
			radioButtonBuilder.withText(LicenseSource.NO_LICENSE.getDescription())
					.withSelected(wizardData.licenseSource == LicenseSource.NO_LICENSE)
					.withButtonGroup(buttonGroup)
					.withActionListener(e -> {
						wizardData.getLog().debug("{}: Have no license selected", "Install License");
						wizardData.licenseSource = LicenseSource.NO_LICENSE;
						showExtraPanel(wizardData.licenseSource.name());
						wizardController.updateButtons();
					}).addTo(buttonGroupPanel);
		}
		buildExtraForms(this);
		// Shows the card for the source resolved above, so the initial form matches the
		// preselected radio button.
		showExtraPanel(wizardData.licenseSource.name());
	}

	@Override
	public String getCaption() {
		return getStepCaption(wizardData);
	}

	@Override
	public boolean isNextEnabled(String target) {
		// For any target other than this step the answer is always true. Here Next is enabled only
		// for FILE and only once the selected file exists.
		if (!isStepId(target)) {
			return true;
		}

		if (wizardData.licenseSource == LicenseSource.FILE) {
			return jProdLicenseLogic.isSelectedLicenseFileExists();
		} else {
			return false;
		}
	}

	@Override
	public boolean isNextVisible(String target) {
		if (!isStepId(target)) {
			return true;
		}

		// This query also relabels the finish button. For NO_LICENSE it reads "Next", because
		// finishing leads to the trial or purchase screen. For every other source it reads
		// "Finish".
		if (wizardData.licenseSource == LicenseSource.NO_LICENSE) {
			wizardController.setFinishText("Next");
		} else {
			wizardController.setFinishText("Finish");
		}

		// Next is shown only for FILE, which is the one source that goes on to another step.
		if (wizardData.licenseSource == LicenseSource.FILE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isFinishVisible(String target) {
		if (!isStepId(target)) {
			return true;
		}

		// SERVER and NO_LICENSE always finish from this step. ONLINE finishes only once the helper
		// reports a license. FILE never finishes here and uses Next instead.
		if (wizardData.licenseSource == LicenseSource.SERVER || wizardData.licenseSource == LicenseSource.NO_LICENSE) {
			return true;
		} else if (wizardData.licenseSource == LicenseSource.ONLINE) {
			return onlineLicenseHelper.hasOnlineLicense();
		} else {
			return false;
		}
	}

	@Override
	public String getNextStepId(String currentStepId) {
		// Only FILE leads on to the activation options step. A null result means there is no
		// further step from this one.
		if (wizardData.licenseSource == LicenseSource.FILE) {
			return "ACTIVATION_OPTIONS_STEP_ID";
		} else {
			return null;
		}
	}

	@Override
	public boolean commit(String target) {
		// Returning false keeps the wizard on this step, so every failure below blocks leaving it.
		if (!isStepId(target)) {
			return true;
		}

		if (wizardData.licenseSource == LicenseSource.NO_LICENSE) {
			return true;
		} else if (wizardData.licenseSource == LicenseSource.FILE) {
			// The licensed modules are inferred from the file before installing it. If that
			// inference fails, installation is not attempted.
			if (!jProdLicenseLogic.updateInferredLicensedModules()) {
				return false;
			}
			return jProdLicenseLogic.tryToInstallLicenseFromSelectedFile();
		} else if (wizardData.licenseSource == LicenseSource.ONLINE) {
			return onlineLicenseHelper.lockAvailableLicenses();
		} else if (wizardData.licenseSource == LicenseSource.SERVER) {
			// An empty or null URL shows an error and stays on the step. A non-empty URL is saved
			// to user preferences before the install and activate call, even if that call then
			// fails.
			if (hasContent(wizardData.floatingLicenseServerUrl)) {
				wizardData.userPreferences.setFloatingLicenseServerUrl(wizardData.floatingLicenseServerUrl);
				return jProdLicenseLogic.installAndActivateLicense();
			} else {
				UISupport.showErrorMessage("Please enter valid floating license server IP and port.");
				return false;
			}
		} else {
			// Any other source value, such as DEFAULT, commits without doing any work.
			return true;
		}
	}

	/**
	 * Uses the same boxed, highlighted look as the no-license panel and places the overwrite
	 * warning at the top (BorderLayout.NORTH) of its parent.
	 */
	static class NotificationPanelStyle extends JPanelStyle {
		NotificationPanelStyle() {
			constraints = BorderLayout.NORTH;
			layout = new MigLayout("wrap",
					"8[grow]8",
					"0[grow]8");
			background = getActiveBackgroundColor();
			border = new CompoundBorder(
					new MatteBorder(2, 2, 2, 2, defaultBorderColor()),
					new EmptyBorder(8, 0, 8, 0));
		}
	}

	/**
	 * All three events copy the whole field text, so the stored URL matches the field after any
	 * insert, removal or attribute change.
	 */
	public class FloatingServerUrlFieldDocumentListener implements DocumentListener {

		@Override
		public void insertUpdate(DocumentEvent e) {
			wizardData.floatingLicenseServerUrl = floatingServerUrlTextField.getText();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			wizardData.floatingLicenseServerUrl = floatingServerUrlTextField.getText();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			wizardData.floatingLicenseServerUrl = floatingServerUrlTextField.getText();
		}
	}

	public class LicenseFileFieldDocumentListener implements DocumentListener {
		/**
		 * Each edit records the new path and marks it not yet installed. It then enables Next
		 * directly, based on whether the file exists, without waiting for a radio button change.
		 */
		private void updateLicenseFilePath() {
			wizardData.licenseFilePath = licenseFileField.getText();
			wizardData.isLicenseFileInstalled = false;
			wizardController.setNextEnabled(jProdLicenseLogic.isSelectedLicenseFileExists());
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			updateLicenseFilePath();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			updateLicenseFilePath();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			updateLicenseFilePath();
		}
	}
}
