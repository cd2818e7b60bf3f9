package com.eviware.soapui.plugins.zephyr;

/**
 * Posted on the event bus when the Zephyr connection settings were saved: whether the client is
 * now configured.
 */
public class RestClientConfigurationNotificationMessage {
    private final boolean configured;

    public RestClientConfigurationNotificationMessage(boolean configured) {
        this.configured = configured;
    }

    public boolean isConfigured() {
        return configured;
    }
}
