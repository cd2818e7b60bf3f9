package com.welvitro.analytics.impl.events.wowwizard.functional;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Quick-create wizard: the user chose to build a functional test from a definition.
 */
public class CreateFromDefinitionEvent extends ActionEvent {
    public CreateFromDefinitionEvent() {
        super(AnalyticsManager.Category.ACTION, "CreateFunctionalTestFromDefinition");
    }
}
