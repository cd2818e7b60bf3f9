package com.welvitro.analytics.impl.events.editor.virtserver;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * The result (Successful, Locked, Failed) of a client's login to VirtServer.
 */
public class VirtServerLoginEvent extends ActionEvent {
    public VirtServerLoginEvent(String result) {
        super(AnalyticsManager.Category.VIRTSERVER, "VirtServerLogin");
        addParameter("Result", result);
    }
}
