package com.welvitro.ready.license.ui.wizard.sdk;

import org.slf4j.Logger;

/**
 * State shared by the steps of one wizard run, with the log of the wizard and the controller of the
 * wizard showing the steps.
 */
public class BaseWizardData {

    private final Logger log;
    private WizardController wizardController;

    public BaseWizardData(Logger log) {
        this.log = log;
    }

    public Logger getLog() {
        return log;
    }

    public WizardController getWizardController() {
        return wizardController;
    }

    void setWizardController(WizardController wizardController) {
        this.wizardController = wizardController;
    }
}
