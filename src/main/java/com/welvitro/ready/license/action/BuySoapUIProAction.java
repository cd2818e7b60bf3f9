package com.welvitro.ready.license.action;

import com.welvitro.ready.license.protection.LicensedModule;

import jakarta.inject.Inject;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * The "Buy License" button of the licence forms: opens the store for the functional-test module.
 */
public class BuySoapUIProAction extends AbstractAction {

    private final BuyLicenseAction buyLicenseAction;

    @Inject
    public BuySoapUIProAction(BuyLicenseAction buyLicenseAction) {
        super("Buy License");
        this.buyLicenseAction = buyLicenseAction;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        buyLicenseAction.perform(null, LicensedModule.SoapUIPro);
    }
}
