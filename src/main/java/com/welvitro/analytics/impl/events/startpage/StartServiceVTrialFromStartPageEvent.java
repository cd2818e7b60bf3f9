/*
 * Defines a parameterless ACTION-category event whose name, StartServiceVTrialFromStartPage, is
 * its class name without the trailing Event part.
 */
package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Start page: StartServiceVTrialFromStartPage.
 */
public class StartServiceVTrialFromStartPageEvent extends ActionEvent {
    public StartServiceVTrialFromStartPageEvent() {
        super(AnalyticsManager.Category.ACTION, "StartServiceVTrialFromStartPage");
    }
}
