/*
 * Base class for actions that need a license for at least one of several modules. The action
 * counts as licensed when any listed module's license manager reports a valid license. A trial is
 * offered only when every module allows trial activation. Its start-trial action is a
 * BuyOrTrialAction built on first use from the injected StartTrialAction and the same module list.
 */
package com.eviware.soapui.actions.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.Arrays;

public abstract class LicensedAbstractSoapUIAction<T extends ModelItem> extends AbstractSoapUIAction<T> {

    private final LicensedModule[] licensedModules;

    @Inject
    StartTrialAction startTrialAction;
    /**
     * Not injected; getBuyOrTrialAction fills it on first use.
     */
    BuyOrTrialAction buyOrTrialAction;

    public LicensedAbstractSoapUIAction(String name, String description, LicensedModule... licensedModules) {
        super(name, description);
        this.licensedModules = licensedModules;
    }

    /**
     * Created on the first request and then reused, so it captures whatever startTrialAction holds
     * at that moment.
     */
    private BuyOrTrialAction getBuyOrTrialAction() {
        if(buyOrTrialAction == null) {
            buyOrTrialAction = new BuyOrTrialAction(startTrialAction, new BuyLicenseAction(), licensedModules);
        }
        return buyOrTrialAction;
    }
    @Override
    public boolean isLicenseValid() {
            LicenseService licenseService = LicenseManagerServiceFactory.getInstance();
            // Returns on the first module with a valid license; with no modules the result is
            // false.
            for (LicensedModule module : licensedModules) {
                if(licenseService.getLicenseManager(module).isLicenseValid()) {
                    return true;
                }
            }
            return false;
    }

    @Override
    public boolean isLicenseDependent() {
        return true;
    }

    @Override
    public AbstractSoapUIAction getStartTrialAction() {
        return (AbstractSoapUIAction) getBuyOrTrialAction();
    }

    @Override
    public  Object getStartTrialActionParameters() {
        return new StartTrialAction.Parameters(Arrays.asList(licensedModules));
    }

    @Override
    public boolean isTrialAvailable() {
        // Requires every module to allow trial activation; with an empty module list the result is
        // true.
        for (LicensedModule module : licensedModules) {
            if(!LicenseUtil.isTrialActivationAvailable(module)) {
                return false;
            }
        }
        return true;
    }
}
