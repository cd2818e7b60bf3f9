/*
 * Holds the fixed user-facing strings of the license manager UI: button texts and tooltips, status
 * and field labels, dialog titles, prompts and proxy-dialog labels. Several are String.format
 * patterns whose %s slots the caller fills. A few build in ReadyApiCoreModule.READY_API_NAME when
 * the interface is initialized. Swing renders the ones starting with <html> as markup, while the
 * plain-text ones use \n for line breaks.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.core.ReadyApiCoreModule;

/**
 * Fields of an interface are implicitly public static final, so these are shared constants and the
 * interface has no behavior of its own.
 */
public interface LicenseManagerMessages {

    String BUY_RENEWAL_BUTTON_TEXT = "BUY RENEWAL";
    String NOTIFY_PURCHASER_BUTTON_TEXT = "NOTIFY PURCHASER";
    String BUY_PRO_BUTTON_TEXT = "BUY PRO";
    String BUY_NOW_BUTTON_TEXT = "BUY NOW";
    String EXPIRED_LABEL = "Expired";
    String DAY_WORD = "day";
    /**
     * The first %s is the day count and the second is the word. LicenseManagerView passes the days
     * until expiration and StringUtils.maybePlural(DAY_WORD, days), so 5 days gives the arguments
     * 5 and maybePlural("day", 5).
     */
    String EXPIRES_IN_S_S_DAYS = "Expires in %s %s";
    /**
     * Takes the same count-then-word arguments as EXPIRES_IN_S_S_DAYS, but as HTML so the count
     * and word appear inside the colored span.
     */
    String TRIAL_EXPIRES_IN_S_S_DAYS_HTML = "<html>The trial license expires in <span style='color: #ff6805'>%s %s</html>";
    /**
     * The single slot takes the activation date as text that has already been formatted.
     */
    String HAS_RENEWAL_LICENSE_FROM_S_DATE_TEXT = "The renewal license is installed and will be activated on %s";
    String START_PRO_TRIAL_BUTTON_TEXT = "START PRO TRIAL";
    String START_PRO_TRIAL_BUTTON_DESCRIPTION ="Activation takes a few seconds. No download needed.";

    /**
     * One slot for the module name, with the product name concatenated in; <br/> forces the line
     * break because the label is rendered as HTML.
     */
    String BASE_S_MODULE_LICENSE_ACTIVATED_LABEL = "<html>Since you have a Pro license for one of the products in " +
            ReadyApiCoreModule.READY_API_NAME + ", the Base <br/>functionality for %s and all other products is included.</html>";
    String NO_VALID_S_MODULE_LICENSE_FOUND_LABEL = "No valid %s license found";
    String NOTIFY_PURCHASER_BUTTON_TOOLTIP = "Send an email to the person who will purchase the license for you.";
    String MENU_ITEM_COPY = "Copy to Clipboard";

    String INSTALL_LICENSE_BUTTON_TEXT = "Install license...";
    String INSTALL_LICENSE_BUTTON_TOOLTIP = "Install the license to start using the product.";
    String UNINSTALL_LICENSE_BUTTON_TEXT = "Uninstall license...";
    String UNINSTALL_LICENSE_BUTTON_TOOLTIP = "Deactivate and export the license file.";
    String RELEASE_LICENSE_BUTTON_TEXT = "Release license";
    String RELEASE_LICENSE_BUTTON_TOOLTIP = "Release the license to make it available to other users.";
    String CHECK_IN_LICENSE_BUTTON_TEXT = "Check in...";
    /**
     * Same tooltip text as RELEASE_LICENSE_BUTTON_TOOLTIP, so the check-in and release buttons
     * describe the same outcome.
     */
    String CHECK_IN_LICENSE_BUTTON_TOOLTIP = "Release the license to make it available to other users.";

    String STATUS_LABEL = "Status:";
    String STATUS_ACTIVE_LABEL = "Active";
    String STATUS_EXPIRED_LABEL = "Expired";
    String LICENSE_TYPE_LABEL = "License Type:";
    String LICENSE_TYPE_BASE_LABEL = "Base";
    String LICENSE_TYPE_FIXED_LABEL = "Fixed";
    String LICENSE_TYPE_FLOATING_LABEL = "Floating";
    String LICENSE_NUMBER_LABEL = "License Number:";
    String LICENSE_NUMBER_TOOLTIP = "Right-click to copy";
    String LICENSE_SERVER_LABEL = "License server:";
    String EXPIRATION_DATE_LABEL = "Expiration date:";

    String OPEN_LICENSE_MANAGER_ACTION_NAME = "License Manager";
    String OPEN_LICENSE_MANAGER_ACTION_DESCRIPTION = "Opens the dialog for managing licenses";
    String LICENSE_MANAGER_DIALOG_TITLE = "Manage Licenses";
    String LICENSE_MANAGER_DIALOG_DESCRIPTION = "Install, buy, renew, or uninstall licenses.";

    /**
     * Wraps whatever description text fills the one slot in a small-font HTML div.
     */
    String DIALOG_S_DESCRIPTION_LABEL = "<html><div style=\"font-size: 9px\">%s</div></html>";

    String OK_BUTTON_TEXT = "Ok";
    String CANCEL_BUTTON_TEXT = "Cancel";
    String CLOSE_BUTTON_TEXT = "Close";
    String SET_PROXY_SETTINGS_BUTTON_TOOLTIP = "Set proxy settings...";

    String TEXT_NO_LICENSE_PRESENT = "No valid license found.\n\nDo you want to buy or install a license?";
    String TITLE_NO_LICENSE_PRESENT = "No Valid License Found";

    String ASK_SAVE_PROJECTS = "No valid license found, " + ReadyApiCoreModule.READY_API_NAME + " will shut down.\n" +
            "Do you want to save all your projects?";
    String TITLE_SAVE_PROJECTS = "Save all your projects";
    String ERROR_SAVE_PROJECTS = "Failed to save preferences/projects.";

    /**
     * The slot takes the reason the license was lost.
     */
    String MESSAGE_ASK_LICENSE_LOST_S_REASON = "Your license has been lost.\nReason: %s\n\nDo you want to buy or install another license?";

    String PROXY_DIALOG_TITLE = "Set Proxy Settings";
    String PROXY_DIALOG_DESCRIPTION = "Set global " + ReadyApiCoreModule.READY_API_NAME + " proxy preferences";
    String HTTP_PROXY_CONFIGURATION_LABEL = "Proxy Configuration";
    String HTTP_PROXY_LABEL = "HTTP Proxy:";
    String HTTP_PROXY_PORT_LABEL = "HTTP Port:";
    String HTTP_PROXY_USER_LABEL = "User:";
    String HTTP_PROXY_PASSWORD_LABEL = "Password:";

    /**
     * Status texts for whether the legacy license server could be reached.
     */
    String DEBUG_LEGACY_SERVER_FOUND = "Legacy license server accessible";
    String DEBUG_LEGACY_SERVER_NOT_FOUND = "Legacy license server not accessible";

    String CONTACT_SUPPORT_LINK = "https://support.acme.example/message/?prod=ReadyAPI";
    String CONTACT_SUPPORT_LINK_TEXT = "Acme Support Team.";
    String COPY_LINK_ADDRESS_MENU_ITEM_TEXT = "Copy link address";
    String CONTACT_SUPPORT_RESPONSE_NOTE_LABEL = "If you do not receive an email response within a few minutes, send the email again.";
    String CONTACT_SUPPORT_PROBLEM_PERSISTS_NOTE_LABEL = "If the problem persists, please contact the ";
}
