/*
 * Settings keys naming the install folder of each external tool; every key is this interface's
 * simple name, "@" and a tool id, such as "ToolsSettings@axis_2".
 */
package com.eviware.soapui.settings;

/**
 * Where the external tools of the Tools menu are installed: each setting holds a tool's folder.
 */
public interface ToolsSettings
{
	/**
	 * The prefix comes from getSimpleName, so renaming this interface changes every key and values
	 * stored under the old keys would no longer be found.
	 */
	String JBOSSWS_WSTOOLS_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "jbossws_wstools";
	String JWSDP_WSCOMPILE_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "jwsdp_wscompile";
	String JAXWS_WSIMPORT_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "jaxws_wsimport";
	String AXIS_2_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "axis_2";
	String CXF_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "cxf";
	String XFIRE_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "xfire";
	String ORACLE_WSA_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "oracle_wsa";
	String XMLBEANS_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "xmlbeans";
	String JAXB_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "jaxb";
	String DOTNET_WSDL_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "dotnet_wsdl";
	String GSOAP_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "gsoap";
	String TCPMON_LOCATION = ToolsSettings.class.getSimpleName() + '@' + "tcpmon";
}
