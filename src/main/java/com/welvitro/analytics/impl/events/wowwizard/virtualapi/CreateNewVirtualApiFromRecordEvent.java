package com.welvitro.analytics.impl.events.wowwizard.virtualapi;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Quick-create wizard: the user chose to build a virtual API from recorded traffic.
 */
public class CreateNewVirtualApiFromRecordEvent extends ActionEvent {
    public CreateNewVirtualApiFromRecordEvent() {
        super(AnalyticsManager.Category.ACTION, "CreateNewVirtualApiFromRecord");
    }
}
