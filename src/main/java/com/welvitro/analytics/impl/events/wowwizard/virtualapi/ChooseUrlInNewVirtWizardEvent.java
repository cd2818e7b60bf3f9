package com.welvitro.analytics.impl.events.wowwizard.virtualapi;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * New-virt wizard: the URL of the real API to record was entered.
 */
public class ChooseUrlInNewVirtWizardEvent extends ActionEvent {
    public ChooseUrlInNewVirtWizardEvent() {
        super(AnalyticsManager.Category.ACTION, "ChooseUrlInNewVirtWizard");
    }
}
