/*
 * Base reminder dialog that lists expiring or expired licenses, one line each. It offers a button
 * that opens the store page for those modules and another that composes an email about them.
 * Subclasses supply the button text, the explanatory label and the license wording through the
 * three abstract methods. They may also enable a do-not-show-again check box, whose choice
 * handleOk saves per module. Each listed license is passed to a SurveyHandler while the content is
 * built, and that handler decides whether a survey link is added.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.license.LicenseExpirationStruct;
import com.welvitro.ready.license.SurveyHandler;
import com.welvitro.ready.license.action.ComposeEmailAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.scrollpane.SwingBuilderExtended;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.links.ColoredFlatButton;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import groovy.swing.SwingBuilder;

import java.awt.Component;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class LicenseReminderDialog extends SimpleDialog {
	protected static final MessageSupport messages = MessageSupport.getMessages(LicenseReminderDialog.class);
	private static final Logger logger = LoggerFactory.getLogger(LicenseReminderDialog.class);

	protected SwingBuilder builder = new SwingBuilderExtended();
	/**
	 * Created only when shouldAddDoNotShowCheckBox() returns true and null otherwise, which
	 * handleOk checks before reading it.
	 */
	protected JCheckBox checkBox;

	/**
	 * The order matters: the first entry supplies the license id for the store URL, and the
	 * modules keep this order there.
	 */
	private final List<LicenseExpirationStruct> expiringLicenses;
	private final SurveyHandler surveyHandler = new SurveyHandler();
	private final JPanelBuilder panelBuilder = new JPanelBuilder();
	private final JLabelBuilder labelBuilder = new JLabelBuilder();

	public LicenseReminderDialog(List<LicenseExpirationStruct> expiringLicenses) {
		super("Track your license status", null, null, false);
		this.expiringLicenses = expiringLicenses;
		setResizable(false);
		// getLicenseAppender() is called from the constructor, so subclass implementations run
		// before their own fields are initialized.
		setTitle("Track your " + getLicenseAppender() + " status");
	}

	protected Component buildContent() {
		JPanel panel = (JPanel) panelBuilder.withPanelStyle(new MainPanelStyle()).addTo(this);

		JPanel labelsAndButtonPanel = (JPanel) panelBuilder.withPanelStyle(new LabelsAndButtonPanelStyle()).addTo(panel);

		JPanel labelsPanel = (JPanel) panelBuilder.withPanelStyle(new LabelsPanelStyle()).addTo(labelsAndButtonPanel);

		for (LicenseExpirationStruct expiringLicense : expiringLicenses) {
			String infoText;
			// A negative day count means already expired and uses the pattern without a count.
			// Zero or more shows the count; for 3 days it passes 3 and maybePlural("day", 3).
			if (expiringLicense.getDaysLeft() < 0) {
				infoText = messages.get("LicenseReminderDialog.License.Expired.Pattern",
						expiringLicense.getLicensedModule().getModernName(), getLicenseAppender());
			} else {
				infoText = messages.get("LicenseReminderDialog.License.Status.Pattern",
						expiringLicense.getLicensedModule().getModernName(), getLicenseAppender(), expiringLicense.getDaysLeft(),
						StringUtils.maybePlural("day", (int) expiringLicense.getDaysLeft()));
			}
			labelBuilder.withText(infoText).withFont(GlobalStyles.titleFont()).addTo(labelsPanel);
			// Every license goes to the survey handler before isSurveyNeeded() is checked below,
			// so that check covers all of them.
			surveyHandler.processExpiredLicense(expiringLicense);
		}

		labelBuilder.withText(messages.get("LicenseReminderDialog.Label.Pattern", getLabelText())).addTo(labelsAndButtonPanel);

		JPanel buttonsPanel = (JPanel) panelBuilder.addTo(labelsAndButtonPanel);
		ColoredFlatButton buyButton =
				new ColoredFlatButton(getButtonText(), new OpenWebPageCallback(), GlobalStyles.buttonBackgroundColor());
		buttonsPanel.add(buyButton);
		ColoredFlatButton openEmailButton = new ColoredFlatButton(messages.get("LicenseReminderDialog.Email.Button"),
				new OpenEmailCallback(), GlobalStyles.buttonBackgroundColor());
		buttonsPanel.add(openEmailButton);

		if (surveyHandler.isSurveyNeeded()) {
			labelsAndButtonPanel.add(surveyHandler.getSurveyLink());
		}

		if (shouldAddDoNotShowCheckBox()) {
			JPanel checkBoxPanel = (JPanel) panelBuilder.withPanelStyle(new CheckBoxPanelStyle()).addTo(panel);

			checkBox = new JCheckBox(messages.get("LicenseReminderDialog.DoNotShowAgain.Option"));
			checkBoxPanel.add(checkBox);
		}
		return panel;
	}

	/**
	 * Text for the store button; getLabelText fills the label pattern, and getLicenseAppender
	 * names the license kind in the title and status lines.
	 */
	abstract String getButtonText();

	abstract String getLabelText();

	abstract String getLicenseAppender();

	protected void modifyButtons() {
		setOkButtonLabel("Close");
		buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 8));
	}

	protected boolean handleOk() {
		// Saves a per-module preference only when the check box exists and is ticked. A failed
		// write is logged and the remaining modules are still tried, and the dialog closes either
		// way.
		if (checkBox != null && checkBox.isSelected()) {
			UserPreferences userPreferences = new UserPreferences();
			for (LicenseExpirationStruct expiringLicense : expiringLicenses) {
				try {
					userPreferences.setShowProReminderOnStartup(expiringLicense.getLicensedModule().name(), false);
				} catch (BackingStoreException e) {
					logger.error("Couldn't save license remainder dialog state.");
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Subclasses return true to get the do-not-show-again check box.
	 */
	protected boolean shouldAddDoNotShowCheckBox() {
		return false;
	}

	/**
	 * Defaults to a store link without the expiration date; subclasses can override it to pass
	 * true.
	 */
	protected String getStoreUrl() {
		return buildStoreUrl(false);
	}

	/**
	 * Collects every module in list order and takes the license id of the first entry only. That
	 * id is appended URL-encoded as a currentLicenseNumber parameter, which is left out only when
	 * the id is null.
	 */
	String buildStoreUrl(boolean includeExpirationDate) {
		LicensedModule[] modules = new LicensedModule[expiringLicenses.size()];
		String licenseId = "";
		int i = 0;
		for (LicenseExpirationStruct expiringLicense : expiringLicenses) {
			if (i == 0) {
				licenseId = expiringLicense.getLicenseId();
			}

			modules[i++] = expiringLicense.getLicensedModule();
		}
		String url = LicenseUtil.getStoreLinkForModules(includeExpirationDate, modules);
		return url + (licenseId == null ? "" : "&currentLicenseNumber=" + HttpUtils.urlEncodeWithUtf8(licenseId));
	}

	private class OpenWebPageCallback implements Runnable {
		public void run() {
			// Goes through getStoreUrl(), so a subclass override changes both the page opened and
			// the URL recorded in analytics.
			String url = getStoreUrl();
			SoapUITools.openURL(url);
			Analytics.trackAction(ReadyApiActions.BUY_LICENSE_ACTION, "Source", "LicenseReminderDialog", "URL", url);
		}
	}

	private class OpenEmailCallback implements Runnable {
		public void run() {
			new ComposeEmailAction().perform(null, expiringLicenses);
			Analytics.trackAction(ReadyApiActions.OPEN_EMAIL_CLIENT, "Source", "LicenseReminderDialog");
		}
	}

	private class MainPanelStyle extends JPanelStyle {
		MainPanelStyle() {
			// One growing, filling column with 8px on each side; three rows separated by 8px gaps
			// with none at the bottom.
			this.layout = new MigLayout("wrap", "8[grow, fill]8", "8[]8[]8[]0");
		}
	}

	private class LabelsAndButtonPanelStyle extends JPanelStyle {
		LabelsAndButtonPanelStyle() {
			// One centered, growing column with 32px on each side; rows spaced 16px, 16px and 8px.
			this.layout = new MigLayout("wrap", "32[center, grow]32", "16[]16[]8");
			this.border = BorderFactory.createLineBorder(GlobalStyles.defaultBorderColor());
		}
	}

	private class LabelsPanelStyle extends JPanelStyle {
		LabelsPanelStyle() {
			this.layout = new MigLayout("wrap", "[center, grow]", "5[]5");
		}
	}

	private class CheckBoxPanelStyle extends JPanelStyle {
		CheckBoxPanelStyle() {
			this.layout = new MigLayout("wrap", "[left, grow]", "0[]0");
		}
	}
}
