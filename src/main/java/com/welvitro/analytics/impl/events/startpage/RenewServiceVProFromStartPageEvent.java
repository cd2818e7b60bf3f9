/*
 * Defines a parameterless ACTION-category event whose name, RenewServiceVProFromStartPage, is its
 * class name without the trailing Event part.
 */
package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Start page: RenewServiceVProFromStartPage.
 */
public class RenewServiceVProFromStartPageEvent extends ActionEvent {
    public RenewServiceVProFromStartPageEvent() {
        super(AnalyticsManager.Category.ACTION, "RenewServiceVProFromStartPage");
    }
}
