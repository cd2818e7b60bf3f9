package com.eviware.soapui.impl.actions;

/**
 * Import of AsyncAPI definitions, which the integration dialog leaves out (this build has no AsyncAPI importer).
 */
public interface AsyncApiImportMethodFactory extends ImportMethodFactory {
}
