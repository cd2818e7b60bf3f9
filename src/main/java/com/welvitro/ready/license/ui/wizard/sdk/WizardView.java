package com.welvitro.ready.license.ui.wizard.sdk;

/**
 * Where a step provider puts its steps.
 */
public interface WizardView {

    void addStep(BaseStep<?> step);
}
