package com.eviware.soapui.impl.actions;

/**
 * Import of WSDL definitions, which the integration dialog leaves out (this build has no WSDL importer).
 */
public interface WsdlImportMethodFactory extends ImportMethodFactory {
}
