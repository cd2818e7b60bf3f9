/*
 * Defines a parameterless ACTION-category event whose name, RenewSoapUIProFromStartPage, is its
 * class name without the trailing Event.
 */
package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Start page: RenewSoapUIProFromStartPage.
 */
public class RenewSoapUIProFromStartPageEvent extends ActionEvent {
    public RenewSoapUIProFromStartPageEvent() {
        super(AnalyticsManager.Category.ACTION, "RenewSoapUIProFromStartPage");
    }
}
