/*
 * Defines a parameterless ACTION-category event whose name, BuyServiceVProFromStartPage, is its
 * class name without the trailing Event.
 */
package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Start page: BuyServiceVProFromStartPage.
 */
public class BuyServiceVProFromStartPageEvent extends ActionEvent {
    public BuyServiceVProFromStartPageEvent() {
        super(AnalyticsManager.Category.ACTION, "BuyServiceVProFromStartPage");
    }
}
