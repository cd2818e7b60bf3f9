package com.welvitro.analytics.impl.events.virtserver.api.users;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * A login through the VirtServer users API: the client, the login type and whether it succeeded.
 */
public class VirtServerLoginApiEvent extends ActionEvent {
    public VirtServerLoginApiEvent(String client, String loginType, String successful) {
        super(AnalyticsManager.Category.VIRTSERVER, "VirtServerApiLogin");
        addParameter("Client", client);
        addParameter("LoginType", loginType);
        addParameter("Successful", successful);
    }
}
