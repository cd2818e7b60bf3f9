/*
 * Defines a parameterless ACTION-category event whose name, StartSoapUITrialFromStartPage, is its
 * class name without the trailing Event part.
 */
package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Start page: StartSoapUITrialFromStartPage.
 */
public class StartSoapUITrialFromStartPageEvent extends ActionEvent {
    public StartSoapUITrialFromStartPageEvent() {
        super(AnalyticsManager.Category.ACTION, "StartSoapUITrialFromStartPage");
    }
}
