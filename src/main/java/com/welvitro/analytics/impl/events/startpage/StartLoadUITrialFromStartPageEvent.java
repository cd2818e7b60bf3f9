/*
 * Defines a parameterless ACTION-category event whose name, StartLoadUITrialFromStartPage, is its
 * class name without the trailing Event part.
 */
package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Start page: StartLoadUITrialFromStartPage.
 */
public class StartLoadUITrialFromStartPageEvent extends ActionEvent {
    public StartLoadUITrialFromStartPageEvent() {
        super(AnalyticsManager.Category.ACTION, "StartLoadUITrialFromStartPage");
    }
}
