/*
 * Holds the licensing texts as interface constants, which Java makes public, static and final:
 * dialog and log messages, the names of the header-like tokens, and format patterns. In most names
 * an S segment marks a %s placeholder, and String.format fills these in the order the name lists
 * them. Two support messages are not compile-time constants. They are built once, when the
 * interface is first initialized, by formatting a link made from SUPPORT_CAPTION and SUPPORT_LINK
 * into their text.
 */
package com.welvitro.ready.slm;

import com.eviware.soapui.impl.support.HttpUtils;
import com.welvitro.ready.core.ReadyApiCoreModule;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface SlmMessages {
	// Puts a blank line between each of message, reason and question. For example, formatting
	// ERROR_LOGIN, a reason R and ASK_FOR_LOGIN gives "Unable to log in.", an empty line, R, an
	// empty line, then "Would you like to try again?".
	String FORMAT_DIALOG_S_MESSAGE_S_REASON_S_QUESTION = "%s\n\n%s\n\n%s";
	// The same layout as the pattern above, with the trailing question left out.
	String FORMAT_DIALOG_S_MESSAGE_S_REASON = "%s\n\n%s";
	// The log variant uses a single newline instead of a blank line and adds a newline after the
	// reason.
	String FORMAT_LOG_S_MESSAGE_S_REASON = "%s\n%s\n";
	// Writes "Cause:" on its own line, then the two values on the next line joined by a colon and
	// space. A type T and text M give "Cause:" followed by "T: M".
	String FORMAT_CAUSED_BY_S_EXCEPTION_S_MESSAGE = "Cause:\n%s: %s";

	String ERROR_INVALID_AUTH_TOKEN = "Authentication token is invalid or expired.";
	String ERROR_UNEXPECTED_SERVER_ERROR_OCCURRED = "An unexpected server error occurred.";
	// Ends with a newline, so any text appended after it starts on its own line.
	String ERROR_NO_LICENSE_SERVER_CONNECTION = "Unable to connect to the Acme license servers.\n" +
			"Please check your local network connection, Web connection and proxy settings.\n";

	String AUTHORIZATION_TOKEN_NAME = "Authorization";
	String FINGERPRINT_TOKEN_NAME = "Client-Info";
	String USER_PROFILE_TOKEN_NAME = "User-Profile";
	// Formatting with a module name M gives "M-License".
	String MODULE_S_LICENSE_TOKEN_NAME = "%s-License";

	// 256 bits is 32 bytes of key material.
	String ERROR_AES_KEY_LENGTH = "Key length should be equal to 256 bits.";

	String LOG_DEBUG_INITIALIZING_SML_DATA = "Initializing SLM data.";
	String ERROR_S_LOAD_SML_DATA = "Unable to load SLM data. Error: %s";
	String ERROR_S_SAVE_SML_DATA = "Unable to save SLM data. Error: %s";
	String ERROR_S_SAVE_SML_DATA_FALLBACK_ENCRYPTION_FAILED = "Unable to encrypt SLM data. Error: %s";
	String ERROR_S_LOAD_SML_DATA_FALLBACK_DECRYPTION_FAILED = "Unable to decrypt SLM data. Error: %s";
	// Placeholders in order: the file, then the error text.
	String ERROR_LOAD_TOKEN_FROM_FILE_S_ERROR_S = "Unable to load a token from %s. Error: %s";
	String MESSAGE_REMOVING_TOKEN_FILE_S = "Removing the token file %s.";
	String ERROR_SAVE_TOKEN_TO_FILE_S_ERROR_S = "Unable to save a token to %s. Error: %s";
	String WARNING_UNABLE_UNLOCK_TOKEN_FILE_ERROR_S = "Unable to unlock the token file. Error: %s";
	String MESSAGE_TOKEN_S_LOADED_FROM_SHARED_DATA_FILE = "The %s token has been loaded from the shared data file.";
	// Placeholders in order: the token name, then the error text.
	String ERROR_UNABLE_TO_CREATE_TOKEN_S_FROM_LOADED_DATA_ERROR_S = "Unable to create the %s token from the stored data. Error: %s";

	String ERROR_JWKS_FILE_NOT_FOUND = "JWKS file cannot be found.";

	String ERROR_GENERATE_FINGERPRINT = "Unable to generate a unique client id.";

	String UNKNOWN_USER_NAME = "Unknown User";
	String ERROR_ACQUIRE_USER_PROFILE = "Failed to get the data of your user profile.";

	String MESSAGE_PASSWORD_CHANGED = "Your password has been changed successfully.";
	String TITLE_PASSWORD_RESET = "Reset Password";
	String ASK_PASSWORD_RESET = "Do you want to reset your password?";
	String MESSAGE_PASSWORD_RESET = "Your password has been reset successfully.\n" +
			"Check your mailbox for further instructions.";
	String ERROR_CHANGE_PASSWORD = "Unable to change the password.";
	String ERROR_RESET_PASSWORD = "Unable to reset the password.";
	String ERROR_EMPTY_PASSWORD = "Empty passwords are not allowed.";
	String ERROR_LOGIN_NEEDED_TO_CHANGE_PASSWORD = "You have to be logged in to change the password.";
	String ERROR_LOGIN_NEEDED_TO_RESET_PASSWORD = "You have to be logged in to reset the password.";

	// Wrapped in html tags so that Swing components that accept HTML render the bold line and the
	// paragraph. The %s is the hour count, so 5 gives "Your license session will expire in 5
	// hour(s).".
	String WARNING_NO_NETWORK_S_HOURS_TILL_EXPIRATION = "<html><b>Unable to connect to the Acme license servers.</b>" +
			"<p>Your license session will expire in %s hour(s).</p></html>";

	String ERROR_UNABLE_LOGIN_WITH_ACCESS_KEY =
			"Unable to get a license by using the access key specified in the command line.";
	String ERROR_UNABLE_LOGIN_WITH_CREDENTIALS =
			"Unable to get a license by using the Acme ID specified in the command line.";
	String MESSAGE_ACCESS_KEY_USED =
			"Consumed the license by using the specified access key.";
	String MESSAGE_CREDENTIALS_USED =
			"Consumed the license by using the specified Acme ID.";

	String ERROR_PROCESSING_TOKEN = "An error occurred while processing the authorization token.";

	String ERROR_LOGIN = "Unable to log in.";
	String ERROR_INVALID_CREDENTIALS = "The email or password is incorrect.";
	String TITLE_LOGIN_DIALOG = "Enter your Acme ID";
	String ERROR_MAIN_WINDOW_NOT_INITIALIZED = "Main window is not initialized.";
	String INFO_S_USER_NAME_HAS_LOGGED_IN = "%s has logged in.";
	String INFO_S_USER_NAME_HAS_LOGGED_OUT = "%s has logged out.";

	// The concatenated literal forms three lines separated by two newlines: the question, the
	// note, and the reminder to re-enter credentials.
	String MESSAGE_LOGOUT_DIALOG =
			"Do you want to release the license?\n" + "Note: your license will be released on the server, " +
					"and then can be used on another machine.\n" + "To continue using the product, " +
					"you will need to enter your Acme ID credentials.";
	String TITLE_LOGOUT_DIALOG = "Release the license";

	String TOOLTIP_LOGOUT = "Log out and release the licenses to make them available for using on another computer.";
	String TOOLTIP_LOGIN =
			"Get the license by using your Acme ID or SwaggerHub credentials.";


	String LOG_START_TRIAL_USING_DOWNLOAD_ID_S = "Starting trial with %s download ID";
	String LOG_TRIAL_ACTIVATED_SUCCESSFULLY = "Trial account activated successfully";
	String LOG_TRIAL_NOT_ACTIVATED = "Unable to activate trial account";

	String START_TRIAL_ACTION_NAME = "Start Trial";
	// Appends the product name constant from the core module to the fixed prefix.
	String START_TRIAL_ACTION_DESCRIPTION = "Starts a new trial right from " + ReadyApiCoreModule.READY_API_NAME;

	String ERROR_STARTING_TRIAL = "Unable to start the trial.";
	String ERROR_TRIAL_USER_ALREADY_EXIST = "You are trying to start the trial for an existing user.";
	String MESSAGE_USER_ALREADY_EXIST = "Our records say you already have a Acme account.\n" +
			"Please use your Acme ID or SwaggerHub credentials to proceed.";
	String ERROR_TRIAL_USER_ALREADY_ACTIVATED = "You are using the installer that has already been used.\n" +
			"Please get a new trial version on our website.";
	String ERROR_LICENSE_ALREADY_EXIST =
			"You specified the Acme account that already has a commercial or trial license. Please use another account.";
	String TITLE_GET_TRIAL_DIALOG = "ReadyAPI: Start trial";
	String ERROR_ACTIVATE_TRIAL_LICENSE = "Unable to activate the trial license.";
	// SlmStartTrialAction fills this with the module's modern name and an exception message, and a
	// period is always added after the reason. A reason of "Timed out" gives "Failed to get trial
	// the license for X.", a blank line, then "Timed out.".
	String ERROR_ACTIVATE_TRIAL_FOR_MODULE_S_REASON_S = "Failed to get trial the license for %s.\n\n%s.";
	String SUPPORT_CAPTION = "Acme Support";
	String SUPPORT_LINK = "https://support.acme.example";
	// Three placeholders in order: the module, the support caption and the link. The link ends up
	// alone on the last line.
	String ERROR_TRIAL_NOT_ALLOWED_FOR_S_MODULE_S_SUPPORT_S_LINK = "Unable to activate the Trial license for %s.\n" +
			"Our records say that you might use a Trial or commercial license earlier.\n" +
			"Please contact %s for help.\n" +
			"%s";

	// Evaluated during interface initialization rather than inlined. HttpUtils.prepareLink runs
	// once there, and its result, built from the caption and address, fills the single %s.
	String ERROR_TRIAL_NOT_ALLOWED_CONTACT_SUPPORT = String.format("Unable to start the trial.\nOur records say that " +
			"you might use a Trial or commercial license earlier.\nPlease contact %s for help.",
			HttpUtils.prepareLink(SUPPORT_CAPTION, SUPPORT_LINK));
	// Built the same way as the message above: one %s receives the link that prepareLink builds.
	String ERROR_UNKNOWN_PRODUCT_CONTACT_SUPPORT = String.format("You've requested a license for the product that " +
			"is not supported or unknown.\nPlease contact %s for help.", HttpUtils.prepareLink(SUPPORT_CAPTION,
			SUPPORT_LINK));

	// Placeholders in order: the module, then the error, followed by a trailing period.
	String LOG_ERROR_ACQUIRE_LICENSE_FOR_MODULE_S_ERROR_S = "Failed to get the license for %s. Error: %s.";
	String ERROR_ACQUIRE_S_MODULE_LICENSE = "Unable to get a license for the %s module.";

	String ERROR_NO_LICENSE_FOUND = "You have no license or all the available license seats are in use.";
	String ERROR_LICENSE_LOCK_FAILED = "Your license seat is in use on another machine.";
	String ERROR_ALL_LICENSES_EXPIRED = "The license has expired.\nPlease contact the " +
			"Acme Support Team or your Sales Representative for an update.";
	String ERROR_CLIENT_TIME_DIFFERS = "The license subsystem has detected significant time " +
			"change on your machine. Please correct time on your machine.";

	String MSG_ENTER_LOGIN =
			"Logging in.\nEnter the email of your Acme or SwaggerHub account, or leave it empty if you want to skip the check:";
	String MSG_ENTER_PASSWORD = "Enter the password:";

	String LOG_ERROR_FAILED_TO_GET_LICENSE_STATUS_FOR_MODULE_S = "Failed to get license status for %s.";
	// Placeholders in order: the reason, shown on its own line, then the support link.
	String ERROR_PROCESSING_TOKEN_KEY_FILE_REASON_S_CONTACT_SUPPORT_LINK_S =
			"An error occurred while processing the key data file.\n" +
					"%s\n" +
					"It seems your installation may be corrupted.\n" +
					"\n" +
					"Please contact %s for help.";
	String ERROR_LICENSED_SESSION_EXPIRED =
			"Your license token has expired.";
	// The %s receives the moment the license becomes valid, already formatted as text.
	String ERROR_LICENSED_SESSION_IN_S_FUTURE =
			"Your license starts working only after %s.";
	String ERROR_PROCESSING_LICENSE_TOKEN = "An error occurred while processing the license data.\n%s";
	String ERROR_DISABLED_LICENSE_TOKEN = "The license is disabled on this computer.";
	String ERROR_EMPTY_LICENCE_TOKEN = "The license data is missing.";
	String ERROR_REFRESH_S_MODULE_LICENSE = "Unable to refresh the license for %s";
	String ERROR_LICENSE_NO_LONGER_VALID = "Your license has expired.";
	String ERROR_LICENSE_TOKEN_VALIDATION_FAILED = "The License Server has rejected your request.";
	String ERROR_LICENSE_LOCK_NOT_FOUND = "The license lock file was not found.";
	String ERROR_LICENSE_LOCK_REVOKED = "License administrator has interrupted your license session " +
			"to free the license seat.";
	String ERROR_LICENSE_ASSIGNMENT_REVOKED = "License administrator has revoked your license.";

	// The two titles and the three questions below share identical text. They are separate
	// constants, so editing one leaves the others unchanged.
	String TITLE_LOGIN_REQUIRED = "Licensing";
	String ASK_FOR_LOGIN = "Would you like to try again?";
	String ASK_FOR_LICENSE = "Would you like to try again?";

	String TITLE_LICENSE_REQUIRED = "Licensing";
	String ASK_FOR_START_TRIAL = "Would you like to try again?";

	String ACCESS_KEY_CLI_OPTION_DESCRIPTION = "Specifies the license access key.";
	String USER_LOGIN_CLI_OPTION_DESCRIPTION = "Specifies the email of your Acme ID or SwaggerHub account.";
	String USER_PASSWORD_CLI_OPTION_DESCRIPTION = "Specifies the password of your Acme ID or SwaggerHub account.";

	String TRACE_SLM_DISCOVERY_STARTED = "License server discovery started.";
	String TRACE_SLM_DISCOVERY_FAILED = "License server discovery failed.";

	String ERROR_SLM_DISCOVERY = "An error occurred while discovering the license server.";
	// The rejected value is wrapped in single quotes, so an empty or whitespace value still shows
	// up visibly in the message.
	String ERROR_SLM_DISCOVERY_INVALID_TIMEOUT_VALUE_S = "License server discovery: " +
			"Invalid timeout value '%s' specified.";
	String ERROR_SLM_DISCOVERY_INVALID_PORT_VALUE_S = "License server discovery: " +
			"Invalid port value '%s' specified.";
	String ERROR_SLM_DISCOVERY_SOCKET_CREATE_FAILED = "Failed to created the license " +
			"server discovery socket.";
	String ERROR_SLM_DISCOVERY_PACKET_CREATE_FAILED = "Failed to created the license " +
			"server discovery packet.";
	// The %s receives the received data, quoted in the same way.
	String ERROR_SLM_DISCOVERY_RESPONSE_DATA_UNKNOWN_FORMAT_S =
			"License server discovery: Unknown received data format '%s'.";
	String ERROR_SLM_DISCOVERY_RESPONSE_DATA_UNKNOWN_HEADER_S =
			"License server discovery: Unknown received data header '%s'.";
	String ERROR_SLM_DISCOVERY_RESPONSE_DATA_EMPTY_API_URL =
			"License server discovery: received API URL is empty.";
	String ERROR_SLM_DISCOVERY_RESPONSE_DATA_EMPTY_PORTAL_URL =
			"License server discovery: received Portal URL is empty.";
}
