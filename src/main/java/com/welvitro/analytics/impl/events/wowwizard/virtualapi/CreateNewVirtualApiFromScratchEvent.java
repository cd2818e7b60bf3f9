package com.welvitro.analytics.impl.events.wowwizard.virtualapi;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Quick-create wizard: the user chose to build a virtual API from REST resources.
 */
public class CreateNewVirtualApiFromScratchEvent extends ActionEvent {
    public CreateNewVirtualApiFromScratchEvent() {
        super(AnalyticsManager.Category.ACTION, "CreateNewVirtualApiFromScratch");
    }
}
