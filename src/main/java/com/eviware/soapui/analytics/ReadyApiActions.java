/*
 * Lists the actions that can be reported to analytics, each constant carrying the name that is
 * actually sent: Analytics.trackAction passes getActionName() on, never the constant's own name.
 * Renaming a constant therefore leaves the reported data alone, while changing its string reports
 * the action under a new name.
 */
package com.eviware.soapui.analytics;

/**
 * Named user and server actions reported to analytics.
 */
public enum ReadyApiActions {
    INSTALL_SLM_LICENSE("InstallSLMLicense"),
    SHOW_STORE("ShowStore"),
    /**
     * The string is not derived from the constant: BUY_LICENSE_ACTION reports BuyLicense without
     * the Action suffix, while PARSE_TCP_DUMP_ACTION keeps it as ParseTcpDumpAction.
     */
    BUY_LICENSE_ACTION("BuyLicense"),
    OPEN_EMAIL_CLIENT("OpenEmailClient"),
    SHOW_LICENSES("ShowLicenses"),
    LICENSE_UPDATED("LicenseUpdated"),
    VIRT_STATISTICS("VirtStatistics"),
    HEX_EDITOR_CHANGE_CODE_TYPE("HexEditorChangeCodeType"),
    HEX_EDITOR_CHANGE_VIEW_MODE("HexEditorChangeViewMode"),
    HEX_EDITOR_SHOW_UNPRINTABLE("HexEditorShowUnprintable"),
    HEX_EDITOR_EXPORT_TO_FILE("HexEditorExportToFile"),
    HEX_EDITOR_IMPORT_FROM_FILE("HexEditorImportFromFile"),
    PARSE_TCP_DUMP_ACTION("ParseTcpDumpAction"),
    START_QUICK_NEW_VIRT_WIZARD("StartQuickNewVirtWizard"),
    START_QUICK_NEW_FUNCTIONAL_TEST_WIZARD("StartQuickNewFunctionalTestWizard"),
    START_QUICK_NEW_LOAD_TEST_WIZARD("StartQuickNewLoadTestWizard"),
    EXPLORE_API_CREATE_TEST("ExploreApiCreateTest"),
    START_VIRT_FROM_TOOLBAR("StartVirtFromToolbar"),
    STOP_VIRT_FROM_TOOLBAR("StopVirtFromToolbar"),
    REORDER_ENVIRONMENTS("ReorderEnvironments"),
    /**
     * The message content constants come in threes, one per module suffix, so the same button or
     * checkbox is counted separately for each module.
     */
    MESSAGE_CONTENT_SAVE_BUTTON_SOAPUI("MessageContentSaveButtonSoapUI"),
    MESSAGE_CONTENT_SAVE_BUTTON_SERVICE_V("MessageContentSaveButtonServiceV"),
    MESSAGE_CONTENT_SAVE_BUTTON_SECURE("MessageContentSaveButtonSecure"),
    MESSAGE_CONTENT_CANCEL_BUTTON_SOAPUI("MessageContentCancelButtonSoapUI"),
    MESSAGE_CONTENT_CANCEL_BUTTON_SERVICE_V("MessageContentCancelButtonServiceV"),
    MESSAGE_CONTENT_CANCEL_BUTTON_SECURE("MessageContentCancelButtonSecure"),
    SET_ZEPHYR_PREFERENCES("SetZephyrPreferences"),
    ADD_ASSERTION_FROM_INSPECTOR_SECURE_MODULE("AddAssertionFromInspectorSecureModule"),
    CONFIGURE_ASSERTION_FROM_INSPECTOR_SECURE_MODULE("ConfigureAssertionFromInspectorSecureModule"),
    REMOVE_ASSERTION_FROM_INSPECTOR_SECURE_MODULE("RemoveAssertionFromInspectorSecureModule"),
    REMOVE_ASSERTIONS_FROM_INSPECTOR_SECURE_MODULE("RemoveAssertionsFromInspectorSecureModule"),
    MULTI_REST_METHOD_COPY("MultiRestMethodCopy"),
    MULTI_REST_REQUEST_COPY("MultiRestRequestCopy"),
    MULTI_REST_RESOURCE_COPY("MultiRestResourceCopy"),
    MULTI_REST_RESOURCE_MOVE("MultiRestResourceMove"),
    ML_ASSERTION_ADD_VALIDATION_CLICK("MLAssertionAddValidationClick"),
    APPLY_ASSERTION("ApplyAssertion"),
    CONFIGURE_ASSERTION("ConfigureAssertion"),
    REMOVE_ASSERTION("RemoveAssertion"),
    REMOVE_ASSERTIONS("RemoveAssertions"),
    MESSAGE_CONTENT_CHECKBOX_ONE_ELEMENT_SOAPUI("MessageContentCheckboxOneElementSoapUI"),
    MESSAGE_CONTENT_CHECKBOX_ONE_ELEMENT_SERVICE_V("MessageContentCheckboxOneElementServiceV"),
    MESSAGE_CONTENT_CHECKBOX_ONE_ELEMENT_SECURE("MessageContentCheckboxOneElementSecure"),
    MESSAGE_CONTENT_SELECT_OPERATOR_SOAPUI("MessageContentSelectOperatorSoapUI"),
    MESSAGE_CONTENT_SELECT_OPERATOR_SERVICE_V("MessageContentSelectOperatorServiceV"),
    MESSAGE_CONTENT_SELECT_OPERATOR_SECURE("MessageContentSelectOperatorSecure"),
    ML_ASSERTION_SAVE("MLAssertionSave"),
    ML_ASSERTION_CANCEL("MLAssertionCancel"),
    /**
     * The semicolon ends the constants; a new action goes before it, with a string no other
     * constant uses, since trackAction sends only that string.
     */
    CREATE_PROJECT_IN_PROJECTS("CreateProjectInProjects");

    private final String actionName;

    ReadyApiActions(String actionName) {
        this.actionName = actionName;
    }

    /**
     * The value both trackAction overloads send as the action name.
     */
    public String getActionName() {
        return actionName;
    }
}
