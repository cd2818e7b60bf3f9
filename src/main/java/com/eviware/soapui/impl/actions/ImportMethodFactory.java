package com.eviware.soapui.impl.actions;

/**
 * Makes one way of importing an API (registered in the factory registry; the integration dialog
 * offers one button per factory, leaving out the definition kinds the import dialogs cover).
 */
public interface ImportMethodFactory {
    ImportMethod createNewImportMethod();
}
