package com.welvitro.ready.license.ui.wizard.sdk;

/**
 * What a step may ask of the wizard showing it.
 */
public interface WizardController {

    /**
     * Asks the current step again which buttons to show and enable.
     */
    void updateButtons();

    void setFinishText(String text);

    void setNextEnabled(boolean enabled);

    /**
     * Closes the wizard as cancelled.
     */
    void cancel();
}
