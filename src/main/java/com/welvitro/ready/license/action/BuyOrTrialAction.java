/*
 * Decides, on each perform, between starting a trial for all the configured modules and opening
 * the store for the first of them. A trial is chosen only when every module still allows one and
 * the list is not empty. The module array is copied when the action is built, and both choices use
 * that copy.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.Arrays;

/**
 * Gets a licence for a feature of the modules: a trial when every module may still start one,
 * otherwise the store for the first module.
 */
public class BuyOrTrialAction extends AbstractSoapUIAction<ModelItem> {

    private final StartTrialAction startTrialAction;
    private final BuyLicenseAction buyLicenseAction;
    private final LicensedModule[] licensedModules;

    public BuyOrTrialAction(StartTrialAction startTrialAction, BuyLicenseAction buyLicenseAction, LicensedModule[] licensedModules) {
        super("Buy or Trial", "Starts a trial or opens the store");
        this.startTrialAction = startTrialAction;
        this.buyLicenseAction = buyLicenseAction;
        // Cloned, so later changes to the caller's array do not change the modules this action
        // offers.
        this.licensedModules = licensedModules.clone();
    }

    public BuyOrTrialAction(LicensedModule... licensedModules) {
        this(new StartTrialAction(), new BuyLicenseAction(), licensedModules);
    }

    @Override
    public void perform(ModelItem target, Object param) {
        if (isTrialAvailable()) {
            // The workspace, not the clicked target, goes to the trial action, with all modules in
            // one request.
            startTrialAction.perform(ApplicationEnvironment.getWorkspace(), new StartTrialAction.Parameters(Arrays.asList(licensedModules)));
        } else if (licensedModules.length > 0) {
            buyLicenseAction.perform(target, licensedModules[0]);
        }
    }

    @Override
    public boolean isTrialAvailable() {
        for (LicensedModule module : licensedModules) {
            // One module that refuses a trial sends the user to the store for all of them.
            if (!LicenseUtil.isTrialActivationAvailable(module)) {
                return false;
            }
        }
        // An empty list would pass the loop, so it is excluded here: zero modules never count as a
        // trial.
        return licensedModules.length > 0;
    }
}
