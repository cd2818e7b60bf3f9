/*
 * Holds the fixed English texts for the install-license wizard: step titles, button and field
 * labels, dialog texts, error messages and log messages. Declaring them in an interface makes each
 * one implicitly public, static and final, so callers use them without an instance. An S part in a
 * name marks a slot that the caller fills, one slot per S part and in the order the parts appear.
 * Most slots are %s, filled with String.format, while the two {} entries near the top are meant
 * for a logger's own substitution. Nothing here holds state or runs code.
 */
package com.welvitro.ready.license.ui.wizard.install;

/**
 * Several constants share the same value, such as the Browse button texts, the two step titles and
 * the two Complete Activation short labels, so each screen can be reworded alone; the annotation
 * only silences an IDE inspection and has no runtime effect.
 */
@SuppressWarnings("DuplicateStringLiteralInspection")
public interface Messages {
	String WIZARD_TITLE = "Install License";
	String WIZARD_HELP_LINK_TEXT = "Learn about license activation";

	/**
	 * {} is not a String.format specifier, so formatting these with String.format would leave the
	 * braces in the text; the module name must be passed to a logger that substitutes {}.
	 */
	String LOG_ACTIVATING_LICENSE_FOR_MODULE_S = "Activating installed license for {}";
	String LOG_HAS_PENDING_ACTIVATION_FOR_MODULE_S = "Pending offline installation for {}";

	/**
	 * Adjacent literals joined with + are folded into one compile-time constant; the single %s
	 * takes the tool name, and the \n\n starts a separate paragraph before the instruction.
	 */
	String MESSAGE_YOU_HAVE_PENDING_OFFLINE_ACTIVATION_FOR_MODULE_S = "You have a pending offline activation for the " +
			"%s " +
			"tool." +
			"\n\nTo complete the activation you need to supply the file activation.key, which has been sent to " +
			"you in an email.";

	String ONLINE_LICENSE_SOURCE = "Acme Login";
	String FILE_LICENSE_SOURCE = "License from file";
	String SERVER_LICENSE_SOURCE = "License from Server";
	String NO_LICENSE = "I have no licenses";

	/**
	 * The dotted forms fit a suffix test on a file name, for example "license.zip" ends with
	 * ".zip", whereas ZIP_EXTENSION and KEY_EXTENSION further down hold the bare extensions; the
	 * two pairs are independent, so changing one does not change the other.
	 */
	String ZIP_EXTENSION_WITH_DOT = ".zip";
	String KEY_EXTENSION_WITH_DOT = ".key";
	/**
	 * This holds only a fragment of the name, while the dialog text below spells out activate.key
	 * itself, so renaming the default file means editing both constants.
	 */
	String ACTIVATION_FILE_NAME_PART = "activate";
	String DIALOG_TITLE_STRANGE_ACTIVATION_FILE = "Confirmation";
	String DIALOG_TEXT_STRANGE_ACTIVATION_FILE = "The filename provided doesn't match the " +
			"default filename (activate.key)." +
			"\nDo you want to continue?";

	String PROGRESS_TITLE_INSTALL_FLOATING_LICENSE = "Install license";
	/**
	 * The three spaces on each side are part of the value, so trimming it changes the shown text;
	 * the %s takes the module name.
	 */
	String PROGRESS_TEXT_WAIT_LICENSE_FOR_MODULE_S = "   Please wait while installing %s license...   ";

	String MESSAGE_RENEWAL_LICENSE_INSTALLED_ACTIVATE_ON_DATE_S = "Renewal license has been installed successfully " +
			"and will be activated on %s.";
	String MESSAGE_LICENSE_FOR_MODULE_S_INSTALLED = "The license for %s has been successfully " +
			"installed and activated";
	/**
	 * The brackets are already in the template, so the argument is the bare list; for example, "A,
	 * B" yields "The licenses for the modules [A, B] have been successfully installed and
	 * activated.".
	 */
	String MESSAGE_LICENSE_FOR_MODULES_S_INSTALLED = "The licenses for the modules [%s] have been successfully " +
			"installed and activated.";
	String MESSAGE_VALID_FLOATING_LICENSE_FOR_MODULE_S_EXISTS = "A valid floating license already exists " +
			"for %s. No license will be checked out for it.";
	String MESSAGE_FLOATING_LICENSE_FOR_MODULE_S_INSTALLED = "%s license installed successfully!";
	/**
	 * Two slots, in order: first the modules that were activated, then the ones that failed. For
	 * example, "A" and "B" give "...modules [A] have been successfully installed and activated."
	 * followed by "...modules [B] could not be activated..." on the next line.
	 */
	String MESSAGE_LICENSE_FOR_MODULES_S_INSTALLED_FOR_MODULES_S_NOT = "The licenses for the modules [%s] "
			+ "have been " +
			"successfully " +
			"installed and activated.\n"
			+ "The licenses for the modules [%s] "
			+ "could not be activated. Please " +
			"contact Acme Customer Care.";

	String ERROR_CANNOT_READ_LICENSE = "No license could be read from the file.";
	String ERROR_NO_LICENSE_FOR_MODULE_S_IN_FILE = "No license present for %s in the " +
			"selected file.";
	String ERROR_NO_LICENSE_INSTALLED_FROM_FILE = "No licenses installed.";
	String ERROR_CANNOT_INSTALL_LICENSE_FOR_MODULE_S = "The license could not be installed for %s";
	String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE = "Failed to install %s license.";
	/**
	 * The arguments go module first, then start date.
	 */
	String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE_DATE_S_IN_FUTURE =
			"Failed to install %s license because the license start date is in the future: %s";
	/**
	 * The reason goes into the second %s and appears on its own line, below the module line.
	 */
	String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE_REASON_S = "Failed to install %s license." +
			"\n%s";
	String ERROR_FAILED_TO_ACTIVATE_MODULE_S_LICENSE_REASON_S = "Failed to activate the %s license.\n%s";

	String CONTACT_SUPPORT_IF_PROBLEM_PERSISTS = "If the problem persists, please contact Acme support.";
	String ERROR_INVALID_ACTIVATION_KEY_FILE = "The activation key is not valid for this license.\n" +
			"Ensure that you are using the activate.key file received from Acme in the previous step.";
	/**
	 * The license server host and port 443 are written into the text itself, so this message must
	 * be edited by hand if that endpoint changes.
	 */
	String ERROR_FAILED_TO_ACTIVATE_MODULE_LICENSE_NO_CONNECTION = "It looks like you don't have an active Internet " +
			"connection, " +
			"or your firewall blocks the connection to the Acme license server (https" +
			"://activation.licensing.example) at port 443." +
			"\nPlease check your local network connection, Web connection and proxy settings.\nTry to activate " +
			"your license offline, or contact your network administrator to resolve the connection issues.";
	/**
	 * The issue date fills the first slot and the expiry date the second; swapping the arguments
	 * swaps the meaning.
	 */
	String ERROR_LICENSE_IN_FILE_ISSUED_AT_S_EXPIRED_AT_S = "The license file contains an expired " +
			"license.\nThe license was issued on %s and expired on %s.";
	String ERROR_UNABLE_INSTALL_FLOATING_LICENSE_FOR_MODULE_S = "Unable to apply floating license to " +
			"%s.\nFloating license should be installed on License Server.";
	String ERROR_LICENSE_NOT_ACTIVATED_REASON_S = "License not activated.\n%s";
	String ERROR_OFFLINE_ACTIVATION_FAILED_REASON_S = "Couldn't complete offline activation due to " +
			"error: %s";

	String LOG_WARNING_FAIL_EXTRACT_ACTIVATION_MESSAGE = "Failed to install license and extract offline " +
			"activation message";
	String LOG_ERROR_READ_LICENSE = "Unexpected error while reading license";
	String LOG_ERROR_OFFLINE_ACTIVATION_FAILED = "Offline activation not completed due to error";
	/**
	 * Unlike the {} log entries above, this log text uses %s, so it has to go through
	 * String.format before it is logged.
	 */
	String LOG_ERROR_UNABLE_TO_BACKUP_MODULE_S_LICENSE = "Unable to create %s license backup.";

	String DIALOG_TITLE_INVALID_LICENSE = "Invalid License";
	/**
	 * The entire preceding message is the single argument, and the question follows on its own
	 * line.
	 */
	String ANOTHER_MODULE_MESSAGE_S_INSTALL_IT_QUESTION = "%s" +
			"\nDo you want to install it?";

	String LOCATE_LICENSE_PRODUCT_S_STEP_TITLE = "Activate %s License";
	String LOCATE_LICENSE_STEP_SHORT_LABEL = "Locate License";
	String ONLINE_PANEL_LOGIN_TITLE_LABEL = "You have to log in with your Acme ID or SwaggerHub credentials";
	String ONLINE_PANEL_WELCOME_USER_S_TITLE_LABEL = "Welcome, %s";
	String ONLINE_PANEL_LOGIN_BUTTON = "Login...";
	String ONLINE_PANEL_REFRESH_BUTTON = "Refresh";
	String ONLINE_PANEL_STATUS_NO_LICENSE_AVAILABLE = "No license available";
	String ONLINE_PANEL_STATUS_LICENSE_EXPIRED_AT_S = "License expired at %s";
	String ONLINE_PANEL_STATUS_LICENSE_AVAILABLE_EXPIRE_AT_S = "License available, will expire at %s";
	String ONLINE_PANEL_STATUS_TRIAL_LICENSE_AVAILABLE_EXPIRE_AT_S = "Trial license available, will expire at %s";

	String FILE_PANEL_TITLE_LABEL = "License from file";
	String FILE_PANEL_BROWSE_BUTTON = "Browse...";
	String FILE_PANEL_BROWSE_DIALOG_TITLE = "Select license file";
	String FILE_PANEL_BROWSE_DIALOG_FILE_FILTER = "ZIP (*.zip), License (*.key)";
	String ZIP_EXTENSION = "zip";
	String KEY_EXTENSION = "key";
	String FILE_PANEL_FILENAME_FIELD_DESCRIPTION_LABEL = "Enter path or select a file";

	String FLOATING_PANEL_TITLE_LABEL = "Floating license";
	String FLOATING_PANEL_SERVER_ADDRESS_FIELD_LABEL = "Enter License Server IP and Port (e.g. 127.0." +
			"0.1:443) or Hostname and Port (e.g. localhost:443)";
	String FLOATING_PANEL_USE_PROXY_CHECK_BOX = "Use Proxy";
	/**
	 * The two notification parts are separate constants, so they can be placed as separate lines
	 * or labels.
	 */
	String FLOATING_PANEL_FIXED_LICENSE_EXISTS_NOTIFICATION_1 = "A valid fixed license already exists." +
			" It will be overwritten and lost if floating license is checked out.";
	String FLOATING_PANEL_FIXED_LICENSE_EXISTS_NOTIFICATION_2 = "Please uninstall and backup the " +
			"fixed license first, if you want to be able to use it in the future.";

	String ERROR_ENTER_VALID_FLOATING_SERVER_ADDRESS = "Please enter valid floating license server IP" +
			" and port.";

	String HAVE_NO_LICENSE_PANEL_NOTIFICATION_1 = "Select this option if you have neither Acme account, " +
			"nor a license file.";
	String HAVE_NO_LICENSE_PANEL_NOTIFICATION_2 = "On the next screen, you will be able to start a trial or purchase " +
			"a license.";

	String ACTIVATE_LICENSE_PRODUCT_S_STEP_TITLE = "Activate %s License";
	String ACTIVATE_LICENSE_STEP_SHORT_LABEL = "Activation Options";
	String ACTIVATE_ONLINE_CAPTION = "Online";
	String ACTIVATE_ONLINE_DESCRIPTION = "If you have internet access.";
	String ACTIVATE_ONLINE_PROXY_CAPTION = "Online with Proxy";
	String ACTIVATE_ONLINE_PROXY_DESCRIPTION = "If you need to use a proxy for internet access.";
	String ACTIVATE_OFFLINE_CAPTION = "Offline";
	String ACTIVATE_OFFLINE_DESCRIPTION = "If you don't have internet access. You will have to send us an email.";

	String OFFLINE_PANEL_TITLE_LABEL = "Offline Activation";
	/**
	 * The trailing space separates this text from the email address that follows it.
	 */
	String OFFLINE_PANEL_INSTRUCTION_LABEL = "Copy the following text into an email body and send it to ";
	/**
	 * The label and the address constants currently hold the same value; when the address changes,
	 * both have to be updated.
	 */
	String OFFLINE_PANEL_INSTRUCTION_EMAIL_LABEL = "activation@licensing.example";
	String OFFLINE_PANEL_INSTRUCTION_EMAIL_ADDRESS = "activation@licensing.example";
	String OFFLINE_PANEL_COPY_BUTTON = "Copy Text to Clipboard";
	String OFFLINE_PANEL_NOTE_LABEL = "You will receive a confirmation email containing an activation file to use in " +
			"the next step";
	String OFFLINE_PANEL_IMPORTANT_LABEL = "Important:";
	String OFFLINE_PANEL_IMPORTANT_NOTE_LABEL = "once you send the email, please click Next and complete the activation" +
			". Otherwise, your license may be lost.";

	String LOG_WARNING_UNABLE_REGISTER_PENDING_ACTIVATION = "Unable to register license pending offline " +
			"activation";
	String LOG_WARNING_UNABLE_UNREGISTER_PENDING_ACTIVATION = "Unable to unregister license pending " +
			"offline activation";

	String ONLINE_ACTIVATION_STEP_TITLE = "Provide Contact Information";
	String ONLINE_ACTIVATION_STEP_SHORT_LABEL = "Complete Activation";

	String COUNTRY_CANADA = "Canada";
	String COUNTRY_UNITED_STATES = "United States";

	String ONLINE_ACTIVATION_SELECT_COMBOBOX_ITEM = "Select...";
	String ONLINE_ACTIVATION_LONGEST_COMBOBOX_ITEM = "Northwest Territories";

	/**
	 * The validate names carry no trailing ": ", unlike the FIELD_LABEL texts below, so they read
	 * cleanly inside a list of missing fields.
	 */
	String FIRST_NAME_FIELD_VALIDATE_NAME = "First Name";
	String LAST_NAME_FIELD_VALIDATE_NAME = "Last Name";
	String EMAIL_FIELD_VALIDATE_NAME = "A valid email address";

	String FIRST_NAME_FIELD_LABEL = "First Name: ";
	String LAST_NAME_FIELD_LABEL = "Last Name: ";
	String TITLE_FIELD_LABEL = "Title: ";
	String COMPANY_FIELD_LABEL = "Company: ";
	String PHONE_FIELD_LABEL = "Phone: ";
	String EMAIL_FIELD_LABEL = "Email: ";
	String ADDRESS_FIELD_LABEL = "Address: ";
	String CITY_FIELD_LABEL = "City: ";
	String ZIP_FIELD_LABEL = "Zip: ";
	String COUNTRY_FIELD_LABEL = "Country: ";
	String STATE_FIELD_LABEL = "State: ";

	/**
	 * The single slot follows a newline; formatting it with "First Name\nLast Name" gives the
	 * heading and then one missing field per line.
	 */
	String ERROR_ENTER_FIELDS_S = "You need to enter the following:\n%s";

	String LOG_ERROR_UNABLE_LOAD_COUNTRIES = "Unable to load countries list";
	String LOG_WARNING_EMPTY_COUNTRIES = "Countries list is empty";
	String LOG_ERROR_UNABLE_LOAD_STATES = "Unable to load states list";
	String LOG_WARNING_EMPTY_STATES = "States list is empty";

	String OFFLINE_ACTIVATION_STEP_TITLE = "Complete Offline Activation";
	String OFFLINE_ACTIVATION_STEP_SHORT_LABEL = "Complete Activation";
	String OFFLINE_ACTIVATION_PANEL_TITLE_LABEL = "Select the activation file received in the email response";
	String OFFLINE_ACTIVATION_PANEL_BROWSE_BUTTON = "Browse...";
	String OFFLINE_ACTIVATION_PANEL_BROWSE_DIALOG_TITLE = "Select license activation file";
	String OFFLINE_ACTIVATION_PANEL_BROWSE_DIALOG_FILE_FILTER = "License (*.key)";
	String OFFLINE_ACTIVATION_PANEL_FILENAME_FIELD_DESCRIPTION_LABEL = "Enter path or select a file";

}
