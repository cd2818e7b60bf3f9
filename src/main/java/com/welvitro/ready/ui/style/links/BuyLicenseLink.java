/*
 * A link reading "Buy license" whose every click calls buyLicenseAction.perform with the model
 * item and module given to the constructor.
 */
package com.welvitro.ready.ui.style.links;

import com.eviware.soapui.model.ModelItem;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.protection.LicensedModule;

/**
 * "Buy license": opens the store for the module.
 */
public class BuyLicenseLink extends LinkLabel {
    public BuyLicenseLink(BuyLicenseAction buyLicenseAction, ModelItem modelItem, LicensedModule module) {
        super("Buy license", () -> buyLicenseAction.perform(modelItem, module));
    }
}
