package com.welvitro.analytics.impl.events.environments;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * The endpoint of a Soap service in an environment was edited.
 */
public class EditSoapEnvironmentEndpoint extends ActionEvent {
    public EditSoapEnvironmentEndpoint() {
        super(AnalyticsManager.Category.ACTION, "EditSoapEnvironmentEndpoint");
    }
}
