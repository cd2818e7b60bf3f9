/*
 * Holds the fixed user-facing strings for the multi-item clone, move and delete dialogs and their
 * actions as public static final String constants, so callers share one value instead of repeating
 * literals. There is no state and no method; each constant is a compile-time constant, so the Java
 * compiler copies its value into every class that reads it, and changing a value here means
 * rebuilding those readers as well. MultiBaseDialog reads BUTTON_CANCEL and
 * PANEL_CHOOSE_DESTINATION, and MultiCopyMoveBaseSettingsPanel reads PANEL_SETTINGS.
 */
package com.eviware.soapui.impl.actions;

/**
 * Every member is static, so nothing here needs an instance.
 */
public class ActionMessages {
    public static final String TEXT_UNKNOWN_VALUE = "Unknown Value";
    public static final String TEXT_UNKNOWN_COLUMN = "Unknown Column";
    /**
     * COLUMN_* values are header captions without a trailing colon, while the LABEL_* values from
     * LABEL_PROJECT on end with one, so the same word is kept in two stored forms rather than
     * built by appending a colon.
     */
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_RESOURCE_PATH = "Resource Path";
    public static final String COLUMN_METHOD = "Method";
    public static final String COLUMN_SERVICE = "Service";
    public static final String COLUMN_PROJECT = "Project";
    /**
     * COLUMN_TEST_SUITE and VALUE_TEST_SUITE hold the same text, as do COLUMN_TEST_CASE and
     * VALUE_TEST_CASE, so String.equals cannot tell a column caption from a value by content
     * alone.
     */
    public static final String COLUMN_TEST_SUITE = "Test Suite";
    public static final String COLUMN_TEST_CASE = "Test Case";
    /**
     * BUTTON_OK has the same text as the default okActionName in MultiBaseDialog, and that
     * dialog's cancel button takes its text from BUTTON_CANCEL.
     */
    public static final String BUTTON_OK = "OK";
    public static final String BUTTON_CLONE = "Clone";
    public static final String BUTTON_MOVE = "Move";
    public static final String BUTTON_DELETE = "Delete";
    public static final String BUTTON_CANCEL = "Cancel";
    public static final String BUTTON_CLOSE = "Close";
    /**
     * MultiBaseDialog.buildDestinationPanel uses this as the title of the titled border around the
     * destination area.
     */
    public static final String PANEL_CHOOSE_DESTINATION = "Choose Destination";
    /**
     * MultiCopyMoveBaseSettingsPanel.getSettingsPanel uses this as the titled border of the
     * settings panel it creates on first use.
     */
    public static final String PANEL_SETTINGS = "Settings";
    public static final String LABEL_PROJECT = "Project:";
    public static final String LABEL_TEST_SUITE = "Test Suite:";
    public static final String LABEL_TEST_CASE = "Test Case:";
    public static final String LABEL_SERVICE = "Service:";
    public static final String LABEL_RESOURCE = "Resource:";
    public static final String LABEL_METHOD = "Method:";
    /**
     * These prompts are full phrases with no trailing colon, unlike the short LABEL_* captions
     * above them.
     */
    public static final String LABEL_ENTER_NEW_TEST_SUITE_NAME = "Enter a name for the new test suite";
    public static final String LABEL_ENTER_NEW_TEST_CASE_NAME = "Enter a name for the new test case";
    public static final String LABEL_ENTER_NEW_SERVICE_NAME = "Enter a name for the new service";
    public static final String LABEL_ENTER_NEW_RESOURCE_NAME = "Enter a name for the new resource";
    public static final String LABEL_ENTER_NEW_METHOD_NAME = "Enter a name for the new method";
    /**
     * Both combo box entries are wrapped in angle brackets, which keeps their text apart from the
     * plain names such as VALUE_SERVICE listed below.
     */
    public static final String COMBOBOX_VALUE_CREATE_NEW = "<Create New>";
    public static final String COMBOBOX_VALUE_TARGET_SERVICE = "<Target Service>";
    /**
     * VALUE_SERVICE and VALUE_METHOD match COLUMN_SERVICE and COLUMN_METHOD, but VALUE_RESOURCE
     * has no column counterpart; the resource column is COLUMN_RESOURCE_PATH, whose text differs.
     */
    public static final String VALUE_TEST_SUITE = "Test Suite";
    public static final String VALUE_TEST_CASE = "Test Case";
    public static final String VALUE_RESOURCE = "Resource";
    public static final String VALUE_SERVICE = "Service";
    public static final String VALUE_METHOD = "Method";
    /**
     * Format string with two %s slots filled in argument order:
     * String.format(DISPLAY_FORMAT_RESOURCE, "users", "/users") gives "users [/users]"; a null
     * argument prints as "null", and leaving out the second argument makes String.format throw
     * MissingFormatArgumentException.
     */
    public static final String DISPLAY_FORMAT_RESOURCE = "%s [%s]";
    // Copy-specific messages
    public static final String LABEL_DEEP_COPY = "Deep copy:";
    /**
     * The caption keeps a trailing colon and the check box text has none, matching
     * MultiCopyMoveBaseSettingsPanel.initSettingRow, which takes a caption string and a separate
     * component.
     */
    public static final String CHECKBOX_DEEP_COPY = "Use deep copy";
    // Clone REST Methods messages
    public static final String ACTION_NAME_CLONE_REST_METHOD = "Clone REST Methods";
    public static final String ACTION_DESC_CLONE_REST_METHOD = "Clone the selected REST methods";
    public static final String LABEL_METHODS_TO_CLONE = "A list of methods to be cloned";
    // Move REST Methods messages
    public static final String ACTION_NAME_MOVE_REST_METHOD = "Move REST Methods";
    public static final String ACTION_DESC_MOVE_REST_METHOD = "Move the selected REST methods";
    public static final String LABEL_METHODS_TO_MOVE = "A list of methods to be moved";
    // Delete REST Methods messages
    public static final String ACTION_NAME_DELETE_REST_METHOD = "Delete REST Methods";
    public static final String ACTION_DESC_DELETE_REST_METHOD = "Delete the selected REST methods";
    public static final String LABEL_METHODS_TO_DELETE = "A list of methods to be deleted";
    // Clone REST Resources messages
    public static final String ACTION_NAME_CLONE_REST_RESOURCE = "Clone REST Resources";
    public static final String ACTION_DESC_CLONE_REST_RESOURCE = "Clone the selected REST resources";
    public static final String LABEL_RESOURCES_TO_CLONE = "A list of resources to be cloned";
    // Move REST Resources messages
    public static final String ACTION_NAME_MOVE_REST_RESOURCE = "Move REST Resources";
    public static final String ACTION_DESC_MOVE_REST_RESOURCE = "Move the selected REST resources";
    public static final String LABEL_RESOURCES_TO_MOVE = "A list of resources to be moved";
    // Delete REST Resources messages
    public static final String ACTION_NAME_DELETE_REST_RESOURCE = "Delete REST Resources";
    public static final String ACTION_DESC_DELETE_REST_RESOURCE = "Delete the selected REST resources";
    public static final String LABEL_RESOURCES_TO_DELETE = "A list of resources to be deleted";

    //importing
    public static final String ASK_IMPORT_DEFAULT_ENDPOINT_SETTINGS = "Do you want to import the default endpoint settings as well?";

    // Clone REST Services messages
    public static final String ACTION_NAME_CLONE_REST_SERVICE = "Clone REST Services";
    /**
     * The action name is title case and the description a sentence, so the two cannot replace each
     * other without a visible change in wording.
     */
    public static final String ACTION_DESC_CLONE_REST_SERVICE = "Clone the selected REST services";
    public static final String LABEL_SERVICES_TO_CLONE = "A list of services to be cloned";
    // Move REST Services messages
    public static final String ACTION_NAME_MOVE_REST_SERVICE = "Move REST Services";
    public static final String ACTION_DESC_MOVE_REST_SERVICE = "Move the selected REST services";
    public static final String LABEL_SERVICES_TO_MOVE = "A list of services to be moved";
    // Delete REST Services messages
    public static final String ACTION_NAME_DELETE_REST_SERVICE = "Delete REST Services";
    public static final String ACTION_DESC_DELETE_REST_SERVICE = "Delete the selected REST services";
    public static final String LABEL_SERVICES_TO_DELETE = "A list of services to be deleted";
    // Clone REST Requests messages
    public static final String ACTION_NAME_CLONE_REST_REQUEST = "Clone REST Requests";
    public static final String ACTION_DESC_CLONE_REST_REQUEST = "Clone the selected REST requests";
    public static final String LABEL_REQUESTS_TO_CLONE = "A list of requests to be cloned";
    // Move REST Requests messages
    public static final String ACTION_NAME_MOVE_REST_REQUEST = "Move REST Requests";
    public static final String ACTION_DESC_MOVE_REST_REQUEST = "Move the selected REST requests";
    public static final String LABEL_REQUESTS_TO_MOVE = "A list of requests to be moved";
    // Delete REST Requests messages
    public static final String ACTION_NAME_DELETE_REST_REQUEST = "Delete REST Requests";
    public static final String ACTION_DESC_DELETE_REST_REQUEST = "Delete the selected REST requests";
    public static final String LABEL_REQUESTS_TO_DELETE = "A list of requests to be deleted";
    // Clone Test Suites messages
    public static final String ACTION_NAME_CLONE_TEST_SUITES = "Clone Test Suites";
    public static final String ACTION_DESC_CLONE_TEST_SUITES = "Clone the selected test suites";
    public static final String LABEL_TEST_SUITES_TO_CLONE = "A list of test suites to be cloned";
    // Move Test Suites messages
    public static final String ACTION_NAME_MOVE_TEST_SUITES = "Move Test Suites";
    public static final String ACTION_DESC_MOVE_TEST_SUITES = "Move the selected test suites";
    public static final String LABEL_TEST_SUITES_TO_MOVE = "A list of test suites to be moved";
    // Delete Test Suites messages
    public static final String ACTION_NAME_DELETE_TEST_SUITES = "Delete Test Suites";
    public static final String ACTION_DESC_DELETE_TEST_SUITES = "Delete the selected test suites";
    public static final String LABEL_TEST_SUITES_TO_DELETE = "A list of test suites to be deleted";
    // Clone Test Cases messages
    public static final String ACTION_NAME_CLONE_TEST_CASES = "Clone Test Cases";
    public static final String ACTION_DESC_CLONE_TEST_CASES = "Clone the selected test cases";
    public static final String LABEL_TEST_CASES_TO_CLONE = "A list of test cases to be cloned";
    /**
     * Cloning test cases adds a panel title with a trailing colon and a check box text, so that
     * group has five constants instead of three.
     */
    public static final String PANEL_CLONE_SECURITY_TESTS = "Clone Security Tests:";
    public static final String CHECKBOX_CLONE_SECURITY_TESTS = "Clone relevant Security tests";
    //move test cases
    public static final String ACTION_NAME_MOVE_TEST_CASES = "Move Test Cases";
    public static final String ACTION_DESC_MOVE_TEST_CASES = "Move the selected test cases";
    public static final String LABEL_TEST_CASES_TO_MOVE = "A list of test cases to be moved";
    // Delete Test Cases messages
    public static final String ACTION_NAME_DELETE_TEST_CASES = "Delete Test Cases";
    public static final String ACTION_DESC_DELETE_TEST_CASES = "Delete the selected test cases";
    public static final String LABEL_TEST_CASES_TO_DELETE = "A list of test cases to be deleted";
    // Clone Test Steps messages
    public static final String ACTION_NAME_CLONE_TEST_STEPS = "Clone Test Steps";
    public static final String ACTION_DESC_CLONE_TEST_STEPS = "Clone the selected test steps";
    public static final String LABEL_TEST_STEPS_TO_CLONE = "A list of test steps to be cloned";
    // Move Test Steps messages
    public static final String ACTION_NAME_MOVE_TEST_STEPS = "Move Test Steps";
    public static final String ACTION_DESC_MOVE_TEST_STEPS = "Move the selected test steps";
    public static final String LABEL_TEST_STEPS_TO_MOVE = "A list of test steps to be moved";
    // Delete Test Steps messages
    public static final String ACTION_NAME_DELETE_TEST_STEPS = "Delete Test Steps";
    public static final String ACTION_DESC_DELETE_TEST_STEPS = "Delete the selected test steps";
    public static final String LABEL_TEST_STEPS_TO_DELETE = "A list of test steps to be deleted";
    //Remove Security Scans messages
    public static final String ACTION_NAME_REMOVE_SECURITY_SCANS = "Remove Security Scans";
    public static final String ACTION_DESC_REMOVE_SECURITY_SCANS = "Remove the selected security scans";
    /**
     * Removing security scans has no list caption; in its place come an error message ending in a
     * full stop and a confirmation question ending in a question mark.
     */
    public static final String ERROR_CANT_DELETE_SECURITY_SCANS_WHILE_RUNNING = "Cannot delete a security scan when a security test is running.";
    public static final String ASK_REMOVE_SECURITY_SCANS = "Remove the selected security scans?";


}
