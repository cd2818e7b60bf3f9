/*
 * Defines an ACTION-category event named OpenLicenseManagerFromStartPage that carries one
 * parameter, Module, set to the constructor argument exactly as given.
 */
package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Start page: OpenLicenseManagerFromStartPage, for the named product.
 */
public class OpenLicenseManagerFromStartPageEvent extends ActionEvent {
    public OpenLicenseManagerFromStartPageEvent(String module) {
        super(AnalyticsManager.Category.ACTION, "OpenLicenseManagerFromStartPage");
        addParameter("Module", module);
    }
}
