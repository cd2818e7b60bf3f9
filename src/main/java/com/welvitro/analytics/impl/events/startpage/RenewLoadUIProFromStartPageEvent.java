/*
 * Defines a parameterless ACTION-category event whose name, RenewLoadUIProFromStartPage, is its
 * class name without the trailing Event.
 */
package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Start page: RenewLoadUIProFromStartPage.
 */
public class RenewLoadUIProFromStartPageEvent extends ActionEvent {
    public RenewLoadUIProFromStartPageEvent() {
        super(AnalyticsManager.Category.ACTION, "RenewLoadUIProFromStartPage");
    }
}
