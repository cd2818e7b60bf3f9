package com.eviware.soapui.analytics;

/**
 * Named user and server actions reported to analytics.
 */
public enum ReadyApiActions {
    INSTALL_SLM_LICENSE("InstallSLMLicense"),
    VIRT_STATISTICS("VirtStatistics");

    private final String actionName;

    ReadyApiActions(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }
}
