/*
 * Turns the wizard's install mode into a start step and a set of steps. For the two
 * pending-activation modes, the constructor first presets the wizard data as if a license file
 * were already installed, with the activation method fixed, so the later steps skip locating a
 * license. The two module-license modes leave that data as InstallLicenseWizard.init set it.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.welvitro.ready.license.ui.views.ActivationMethod;
import com.welvitro.ready.license.ui.wizard.sdk.BaseWizardStepProvider;
import com.welvitro.ready.license.ui.wizard.sdk.WizardView;

public class InstallLicenseStepProvider extends BaseWizardStepProvider {

    InstallLicenseWizardData installLicenseWizardData;

    public InstallLicenseStepProvider(InstallLicenseWizardData installLicenseWizardData) {
        super(installLicenseWizardData);
        this.installLicenseWizardData = installLicenseWizardData;
        initWizardData();
    }

    /**
     * Only the pending modes are handled; MODULE_LICENSE and ANY_MODULES_LICENSE leave
     * licenseSource, activationMethod and isLicenseFileInstalled unchanged.
     */
    private void initWizardData() {
        switch (installLicenseWizardData.installLicenseMode) {
            case PENDING_ONLINE_ACTIVATION:
                installLicenseWizardData.licenseSource = LicenseSource.FILE;
                installLicenseWizardData.isLicenseFileInstalled = true;
                installLicenseWizardData.activationMethod = ActivationMethod.ONLINE;
                break;

            case PENDING_OFFLINE_ACTIVATION:
                installLicenseWizardData.licenseSource = LicenseSource.FILE;
                installLicenseWizardData.isLicenseFileInstalled = true;
                installLicenseWizardData.activationMethod = ActivationMethod.OFFLINE;
                break;
        }
    }

    /**
     * The returned ids must match the ids of steps that createSteps adds for the same mode; for
     * example, PENDING_OFFLINE_ACTIVATION starts at CompleteOfflineActivationStep.STEP_ID, which
     * is the only step added for it.
     */
    @Override
    protected String getStartStepId() {
        switch (installLicenseWizardData.installLicenseMode) {
            case MODULE_LICENSE:
            case ANY_MODULES_LICENSE:
                return "LOCATE_LICENSE_STEP_ID";
            case PENDING_ONLINE_ACTIVATION:
                return "ACTIVATION_OPTIONS_STEP_ID";
            case PENDING_OFFLINE_ACTIVATION:
                return CompleteOfflineActivationStep.STEP_ID;
        }
        throw new IllegalStateException(String.format("%s wizard: Start step is not initialized", "Install License"));
    }

    @Override
    public void createSteps(WizardView wizardView) {
        // Each mode adds only the steps reachable from its start step: four for a new license,
        // three when online activation is pending, and one when offline activation is pending.
        switch (installLicenseWizardData.installLicenseMode) {
            case MODULE_LICENSE:
            case ANY_MODULES_LICENSE:
                addStep(new LocateLicenseStep(installLicenseWizardData), wizardView);
                addStep(new ActivationOptionsStep(installLicenseWizardData), wizardView);
                addStep(new CompleteActivationStep(installLicenseWizardData), wizardView);
                addStep(new CompleteOfflineActivationStep(installLicenseWizardData), wizardView);
                break;

            case PENDING_ONLINE_ACTIVATION:
                addStep(new ActivationOptionsStep(installLicenseWizardData), wizardView);
                addStep(new CompleteActivationStep(installLicenseWizardData), wizardView);
                addStep(new CompleteOfflineActivationStep(installLicenseWizardData), wizardView);
                break;

            case PENDING_OFFLINE_ACTIVATION:
                addStep(new CompleteOfflineActivationStep(installLicenseWizardData), wizardView);
                break;
        }
    }

}
