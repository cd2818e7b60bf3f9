package com.welvitro.analytics.impl.events.wowwizard.functional;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Quick-create wizard: the user chose to build a functional test from an existing API.
 */
public class CreateFromExistingEvent extends ActionEvent {
    public CreateFromExistingEvent() {
        super(AnalyticsManager.Category.ACTION, "CreateFunctionalTestFromExisting");
    }
}
