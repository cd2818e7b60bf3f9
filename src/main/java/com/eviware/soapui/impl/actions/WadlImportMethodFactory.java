package com.eviware.soapui.impl.actions;

/**
 * Import of WADL definitions, which the integration dialog leaves out (this build has no WADL importer).
 */
public interface WadlImportMethodFactory extends ImportMethodFactory {
}
