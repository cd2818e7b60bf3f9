package com.welvitro.analytics.impl.events.project.adding;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * The Import API dialog was cancelled, on the named tab.
 */
public class CancelEvent extends ActionEvent {
    public CancelEvent(String tabName) {
        super(AnalyticsManager.Category.ACTION, "CancelAddApi");
        addParameter("Tab", tabName);
    }
}
