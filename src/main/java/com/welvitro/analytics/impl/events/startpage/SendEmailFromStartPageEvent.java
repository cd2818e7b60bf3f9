/*
 * Defines an ACTION-category event named SendEmailFromStartPage that carries one parameter,
 * Module, set to the constructor argument as given.
 */
package com.welvitro.analytics.impl.events.startpage;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * Start page: SendEmailFromStartPage, for the named product.
 */
public class SendEmailFromStartPageEvent extends ActionEvent {
    public SendEmailFromStartPageEvent(String module) {
        super(AnalyticsManager.Category.ACTION, "SendEmailFromStartPage");
        addParameter("Module", module);
    }
}
