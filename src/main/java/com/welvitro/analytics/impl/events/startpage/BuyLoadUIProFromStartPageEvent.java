/*
 * Defines a parameterless ACTION-category event whose name, BuyLoadUIProFromStartPage, is its
 * class name without the trailing Event.
 */
package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Start page: BuyLoadUIProFromStartPage.
 */
public class BuyLoadUIProFromStartPageEvent extends ActionEvent {
    public BuyLoadUIProFromStartPageEvent() {
        super(AnalyticsManager.Category.ACTION, "BuyLoadUIProFromStartPage");
    }
}
