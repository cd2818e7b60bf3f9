package com.welvitro.ready.license.ui.wizard.sdk;

/**
 * Makes the steps of a wizard and names the one it starts with.
 */
public abstract class BaseWizardStepProvider {

    protected final BaseWizardData wizardData;

    protected BaseWizardStepProvider(BaseWizardData wizardData) {
        this.wizardData = wizardData;
    }

    protected abstract String getStartStepId();

    public abstract void createSteps(WizardView wizardView);

    protected void addStep(BaseStep<?> step, WizardView wizardView) {
        wizardView.addStep(step);
    }
}
