package com.welvitro.analytics.impl.events.wowwizard.virtualapi;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Quick-create wizard: the user chose to build a virtual API from Definition.
 */
public class CreateNewVirtualApiFromDefinitionEvent extends ActionEvent {
    public CreateNewVirtualApiFromDefinitionEvent() {
        super(AnalyticsManager.Category.ACTION, "CreateNewVirtualApiFromDefinition");
    }
}
