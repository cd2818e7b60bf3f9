package com.eviware.soapui.settings;

/**
 * Namespace of the WSDL/WADL settings: each key is "WsdlSettings@" followed by the setting name.
 */
public interface WsdlSettings
{
}
