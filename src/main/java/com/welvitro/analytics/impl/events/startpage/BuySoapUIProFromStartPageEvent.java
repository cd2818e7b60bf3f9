/*
 * Defines a parameterless ACTION-category event whose name, BuySoapUIProFromStartPage, is its
 * class name without the trailing Event.
 */
package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Start page: BuySoapUIProFromStartPage.
 */
public class BuySoapUIProFromStartPageEvent extends ActionEvent {
    public BuySoapUIProFromStartPageEvent() {
        super(AnalyticsManager.Category.ACTION, "BuySoapUIProFromStartPage");
    }
}
