/*
 * Handles licensing from the command line. It offers console prompts for yes/no answers, free text
 * and customer details. A startup check either moves a module to a floating license server or
 * falls back to a headless license prompt, and a separate method deactivates or checks in a
 * license. Class-wide static state holds the requested floating server address and whether
 * failures end the process, so setFloatingLicenseServerAddress and setExitOnFailure must be called
 * before checkLicenseForModule or deactivateOrCheckInLicense for them to apply. The analytics
 * setting is saved whenever the license check decides to act.
 */
package com.welvitro.ready.license.util;

import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.swing.SwingUtils;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseServerAddressMessage;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;

import dev.entities.Customer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandLineUtils {
	/**
	 * Localised text lookup, used by readLicenseFilePath to build its prompt.
	 */
	private static MessageSupport messages = MessageSupport.getMessages(CommandLineUtils.class);
	private static final Logger log = LoggerFactory.getLogger(CommandLineUtils.class);
	public static final String LICENSE_NOT_VALID_MESSAGE = String.format(
		"%n" +
			"*************************************************************************************%n" +
			"INVALID LICENSE%n" +
			"The license you have supplied is invalid%n" +
			"This error will occur if you haven't activated your license yet%n" +
			"For instructions on how to activate your license, go to%n%n" +
			"Follow the guidelines on the website, then retry this procedure%n" +
			"Shutting down...%n" +
			"*************************************************************************************%n");

	/**
	 * Requested floating license server address; null or empty means no switch was asked for, so
	 * an invalid license leads to the headless prompt instead.
	 */
	private static String floatingLicenseServerAddress = null;

	/**
	 * When false, checkLicenseForModule and deactivateOrCheckInLicense log and return instead of
	 * calling SwingUtils.exit; promptForHeadlessLicense does not look at this flag.
	 */
	private static boolean exitOnFailure = true;

	public static void setExitOnFailure(boolean exitOnFailure) {
		CommandLineUtils.exitOnFailure = exitOnFailure;
	}

	/**
	 * Refused in service mode, where no console user can answer. The default is no: the reply is
	 * lowercased and any reply containing a y counts as yes, so "Y" and "yes" give true while an
	 * empty line gives false.
	 */
	public static boolean userConfirmsToYesNoPrompt(String message, String question) {

		assertNotRunningAsService();

		System.out.println(message);
		System.out.println(question + " [y/N]: ");
		Scanner scanner = new Scanner(System.in);
		String userResponse = scanner.nextLine().toLowerCase();
		return userResponse.contains("y");
	}

	/**
	 * Guard for every interactive prompt except readLine.
	 */
	private static void assertNotRunningAsService() {
		if (ApplicationEnvironment.isRunningAsService()) {
			throw new UserLicenseInteractionDisabledException();
		}
	}

	/**
	 * Does not check for service mode, and returns the line exactly as typed, without trimming.
	 */
	public static String readLine(String message) {
		System.out.println(message);
		Scanner scanner = new Scanner(System.in);
		String userResponse = scanner.nextLine();
		return userResponse;
	}

	/**
	 * Asks for the fields in list order, one line each, and stores each raw answer under its
	 * property name, so blank answers become empty strings before fromHashMap builds the Customer.
	 */
	public static Customer readCustomerInfo() {
		assertNotRunningAsService();
		List<String> customerFieldProperties = new ArrayList<>();
		customerFieldProperties.add(Customer.PROPERTY_TITLE);
		customerFieldProperties.add(Customer.PROPERTY_FIRST_NAME);
		customerFieldProperties.add(Customer.PROPERTY_LAST_NAME);
		customerFieldProperties.add(Customer.PROPERTY_COMPANY);
		customerFieldProperties.add(Customer.PROPERTY_ADDRESS);
		customerFieldProperties.add(Customer.PROPERTY_CITY);
		customerFieldProperties.add(Customer.PROPERTY_STATE);
		customerFieldProperties.add(Customer.PROPERTY_COUNTRY);
		customerFieldProperties.add(Customer.PROPERTY_PHONE);
		customerFieldProperties.add(Customer.PROPERTY_EMAIL);
		customerFieldProperties.add(Customer.PROPERTY_ZIP);

		HashMap<String, String> customerFieldPropertiesMap = new HashMap<>();

		String userResponse;

		System.out.println("Please provide following customer information for license activation");
		Scanner scanner = new Scanner(System.in);
		for (String fieldName : customerFieldProperties) {
			System.out.println(fieldName + " :");
			userResponse = scanner.nextLine();
			customerFieldPropertiesMap.put(fieldName, userResponse);
		}

		Customer customer = new Customer();
		customer.fromHashMap(customerFieldPropertiesMap);
		return customer;
	}

	public static void setFloatingLicenseServerAddress(String floatingLicenseServerAddress) {
		CommandLineUtils.floatingLicenseServerAddress = floatingLicenseServerAddress;
	}

	/**
	 * Acts only if the license is invalid, or if a requested server address differs, ignoring
	 * case, from the one the manager holds; a held "hostA" and a requested "HOSTA" count as equal,
	 * so a valid license is left alone. Any Throwable, including one from the headless prompt, is
	 * logged and ends the process with code 9 when exitOnFailure is set.
	 */
	public static void checkLicenseForModule(LicensedModule licensedModule) {
		try {
			LicenseManagerService licenseManager = LicenseManagerServiceFactory.getInstance().getLicenseManager(licensedModule);
			final String currentFloatingLicenseServerAddress = licenseManager.getFloatingLicenseServerAddress();
			
			if (!licenseManager.isLicenseValid() ||
					(!StringUtils.isNullOrEmpty(floatingLicenseServerAddress)
						&& !floatingLicenseServerAddress.equalsIgnoreCase(currentFloatingLicenseServerAddress))) {
				updateAnalyticsSetting();

				// A requested address takes the floating path; without one the user is prompted on
				// the console.
				if (!StringUtils.isNullOrEmpty(floatingLicenseServerAddress)) {
					ReadyApiEventBus eventBus = EventBus.getEventBus();

					// A valid node-locked license is backed up and then deactivated before the
					// switch; a floating or invalid license is not touched.
					if (licenseManager.isLicenseValid() && !licenseManager.isFloatingLicense()) {
						BackupLicense backupLicense = BackupLicense.getInstance();
						backupLicense.createLicenseBackupForModule(licensedModule);
						log.info("Backed up licenseses prior to deactivation:");
						for (Map.Entry<String, String> entry : backupLicense.getBackupFiles().entrySet()) {
							log.info("Backed up: " + entry.getKey() + " to " + entry.getValue());
						}
						licenseManager.deactivateLicense(false);
					}

					log.info("Setting floating license server to: {}", floatingLicenseServerAddress);
					// The new address reaches the license side through the event bus, tagged with
					// the module's enum name, before the install is tried.
					eventBus.post(new LicenseServerAddressMessage(floatingLicenseServerAddress, licensedModule.name()));

					log.info("Installing floating license...");
					// A failed install is only logged; the method does not exit.
					if (licenseManager.installFloatingLicense()) {
						log.info("Floating license installed.");
					} else {
						log.info("Failed to install floating license.");
					}
				} else {
					promptForHeadlessLicense(licenseManager);
				}
			}
		} catch (Throwable e) {
			// The full stack trace is written only when debug logging is on.
			if (log.isDebugEnabled()) {
				log.error("Failed to validate license.", e);
			} else {
				log.error("Failed to validate license. Reason: " + e.getMessage());
			}
			if (exitOnFailure) {
				SwingUtils.exit(9);
			}
		}
	}

	/**
	 * The short pause is cut short without error if interrupted. If the license is still invalid
	 * after the prompt, the process exits with code 9 whatever exitOnFailure says.
	 */
	private static void promptForHeadlessLicense(LicenseManagerService license) throws Exception {
		try {

			java.lang.Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		license.promptForLicenseInHeadlessMode();

		if (!license.isLicenseValid()) {
			log.error("No valid license found for module {}, shutting down.", (license.getLicensedModule().getModernName()));
			SwingUtils.exit(9);
		}
	}

	/**
	 * InvalidLicenseException and IOException are only logged at info level with the protection
	 * helper's server address; other exceptions propagate.
	 */
	public static void checkinFloatingLicense(LicenseManagerService licenseManager) {
		try {
			licenseManager.checkInFloatingLicense();
			log.info("Successfully released existing floating license");
		} catch (InvalidLicenseException | IOException e) {
			log.info("Failed to check in floating license to {}: {}", licenseManager.getProtectionHelper().getFloatingLicenseServerAddress(), e.getMessage());
		}
	}

	/**
	 * With exitOnFailure set, every branch ends the process: -1 for no valid license or a failed
	 * deactivation, 0 after a check-in or a successful deactivation. With it cleared, an invalid
	 * license is logged and the method carries on into the floating or node-locked branch.
	 */
	public static void deactivateOrCheckInLicense(LicenseManagerService licenseManager) {
		if (!licenseManager.isLicenseValid()) {
			log.error("No valid license to deactivate/check in, shutting down.");
			if (exitOnFailure) {
				SwingUtils.exit(-1);
			}
		}
		if (licenseManager.isFloatingLicense()) {
			checkinFloatingLicense(licenseManager);
			// Logged even when checkinFloatingLicense reported a failure.
			log.info("Released floating license for {}", licenseManager.getLicensedModule().getModernName());
			if (exitOnFailure) {
				SwingUtils.exit(0);
			}
		} else {
			// A non-zero result from deactivateLicense(true) is taken as success and zero as
			// failure.
			if (licenseManager.deactivateLicense(true) != 0) {
				log.info("License deactivated successfully.");
				if (exitOnFailure) {
					SwingUtils.exit(0);
				}
			} else {
				log.info("Failed to deactivate license.");
				if (exitOnFailure) {
					SwingUtils.exit(-1);
				}
			}
		}
	}

	/**
	 * Analytics end up disabled unless isAnalyticsShared says they are shared.
	 */
	private static void updateAnalyticsSetting() {
		setAnalyticsDisabled(!isAnalyticsShared());
	}

	// Analytics are shared when an analytics.dat file exists or the SHARE_ANALYTICS system property is true
	private static boolean isAnalyticsShared() {
		return new File("analytics.dat").exists() ||
			Boolean.parseBoolean(System.getProperty("SHARE_ANALYTICS"));
	}

	/**
	 * If saving fails, the error is logged and the changed in-memory setting stays in place.
	 */
	private static void setAnalyticsDisabled(boolean disabled) {
		ApplicationEnvironment.getSoapUICore().getSettings().setBoolean(UISettings.DISABLE_ANALYTICS, disabled);

		try {
			ApplicationEnvironment.getSoapUICore().saveSettings();
		} catch (Exception e) {
			log.error("Failed to save settings", e);
		}
	}

	/**
	 * Quotes around the typed answer are stripped, so a quoted path typed on the console becomes a
	 * plain path.
	 */
	public static String readLicenseFilePath(LicensedModule module) {
		return StringUtils.removeSingleAndDoubleQuotes(readLine(
			messages.get("CommandLineUtils.Read.License.File.Message", module.getModernName())));
	}
}
