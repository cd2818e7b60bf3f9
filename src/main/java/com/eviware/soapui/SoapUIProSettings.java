/*
 * Defines the string keys under which application settings are stored, plus the display names of
 * editor views. Fields annotated with @Setting also carry a label, description and value type, and
 * for some a list of allowed choices or a default value. Most keys are a simple class name, '@'
 * and a suffix, so DEFAULT_REQUEST_EDITOR is "SoapUIProSettings@default_request_editor"; the
 * others are plain strings with no prefix.
 */
package com.eviware.soapui;

import com.eviware.soapui.settings.Setting;
import com.eviware.soapui.settings.WsdlSettings;

@SuppressWarnings( "unused" )
public interface SoapUIProSettings
{
	/**
	 * These view names are the allowed values of the editor enumerations below, so a stored editor
	 * setting is expected to hold one of these exact strings.
	 */
	final static String VIEW_NAME_XML = "XML";
	final static String VIEW_NAME_RAW = "Raw";
	final static String VIEW_NAME_JSON = "JSON Response";
	final static String VIEW_NAME_HTML = "HTML Response";
	final static String VIEW_NAME_OUTLINE = "Outline";
	final static String VIEW_NAME_FORM = "Form";
	final static String VIEW_NAME_OVERVIEW = "Overview";
	final static String VIEW_NAME_REQUEST = "Request";

	final static String ENABLE_ALLURE_DATA_COLLECTOR_DEFAULT = "true";

	@Setting( name = "Default SOAP request editor", description = "sets the default-request/virt-response editor view", type = Setting.SettingType.ENUMERATION, values = { VIEW_NAME_XML,
			VIEW_NAME_RAW, VIEW_NAME_OUTLINE, VIEW_NAME_FORM } )
	final static String DEFAULT_REQUEST_EDITOR = SoapUIProSettings.class.getSimpleName() + '@' + "default_request_editor";

	/**
	 * Offers the same choices as the SOAP editor, except that "Request" replaces "XML".
	 */
	@Setting( name = "Default REST request editor", description = "sets the default-request/virt-response editor view", type = Setting.SettingType.ENUMERATION, values = { VIEW_NAME_REQUEST,
			VIEW_NAME_RAW, VIEW_NAME_OUTLINE, VIEW_NAME_FORM } )
	final static String DEFAULT_REST_REQUEST_EDITOR = SoapUIProSettings.class.getSimpleName() + '@' + "default_rest_request_editor";

	/**
	 * The response editor offers JSON, HTML and Overview views but not Form.
	 */
	@Setting( name = "Default response editor", description = "sets the default-response/last-virt-request editor view", type = Setting.SettingType.ENUMERATION, values = { VIEW_NAME_XML,
			VIEW_NAME_JSON, VIEW_NAME_HTML, VIEW_NAME_RAW, VIEW_NAME_OUTLINE, VIEW_NAME_OVERVIEW } )
	final static String DEFAULT_RESPONSE_EDITOR = SoapUIProSettings.class.getSimpleName() + '@' + "default_response_editor";

	@Setting( name = "Outline editor limit, Characters", description = "maximum size of messages for Outline Editor", type = Setting.SettingType.INT )
	final static String OUTLINE_EDITOR_LIMIT = SoapUIProSettings.class.getSimpleName() + '@' + "outline_editor_limit";

	@Setting( name = "Form editor limit, Characters", description = "maximum size of messages for Form Editor", type = Setting.SettingType.INT )
	final static String FORM_EDITOR_LIMIT = SoapUIProSettings.class.getSimpleName() + '@' + "form_editor_limit";

	@Setting( name = "Table inspector columns", description = "maximum number of columns to display in Table Inspector", type = Setting.SettingType.INT )
	final static String TABLE_INSPECTOR_COLUMN_LIMIT = SoapUIProSettings.class.getSimpleName() + '@' + "table_inspector_column_limit";

	/**
	 * Unlike the prefixed keys above, this key is the plain text "Script Library".
	 */
	@Setting( name = "Script library", description = "Path to folder containing groovy object scripts that should be globally available", type = Setting.SettingType.FOLDER )
	final static String SCRIPT_LIBRARY = "Script Library";

	@Setting( name = "Custom Java libraries (requires restart)", description = "The list of JARs and directories containing JARs that will be included in the classpath", type = Setting.SettingType.FILEFOLDERLIST )
	final static String CUSTOM_JAVA_LIBRARIES = "Custom Java libraries";

	@Setting( name = "Complete error logs", description = "Logs complete messages to reports on errors", type = Setting.SettingType.BOOLEAN )
	final static String COMPLETE_MESSAGE_LOGS = SoapUIProSettings.class.getSimpleName() + '@' + "complete_error_logs";
	final static String COMPLETE_MESSAGE_LOGS_BACKWARD_COMPATIBILITY = "Complete Error Logs";

	final static String CODE_TEMPLATES = "CodeTemplates";
	final static String CLOSE_DISCOVERY_WINDOW_AFTER_GENERATION = "CloseDiscoveryWindowAfterGeneration";

	@Setting( name = "Custom report library  (requires restart)", description = "Path to a folder containing custom jasper templates/reports", type = Setting.SettingType.FOLDER )
	final static String JRCODE_TEMPLATES = "JRCodeTemplates";
	final static String NEXT_AUTO_UPDATE_CHECK = "NextAU";

	/**
	 * This is the only annotation here with a defaultValue, so the option is described as on by
	 * default; even without explicit modifiers the field is static and final, as every interface
	 * field is.
	 */
	@Setting( name = "Allure Reports", description = "Enable collecting data for Allure reports", type = Setting.SettingType.BOOLEAN, defaultValue = ENABLE_ALLURE_DATA_COLLECTOR_DEFAULT)
	String ENABLE_ALLURE_DATA_COLLECTOR = "Enable Allure Reports";

	/**
	 * Declared here but prefixed with the WsdlSettings simple name, giving the key
	 * "WsdlSettings@cache-wsdls".
	 */
	@Setting( name = "Cache WSDLs and WADLs", description = "Caches and associates WSDLs and WADLs locally for offline access and improved performance", type = Setting.SettingType.BOOLEAN )
	final static String CACHE_WSDLS_AND_WADLS = WsdlSettings.class.getSimpleName() + '@' + "cache-wsdls";
}
