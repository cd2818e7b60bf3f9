package com.welvitro.ready.util;

import org.eclipse.jetty.server.HttpConfiguration;

/**
 * The HTTP configuration of the connectors that serve virts.
 */
public final class HttpConfigurationFactory {

    private HttpConfigurationFactory() {
    }

    /**
     * A new configuration each time, since connectors change theirs (customizers, timeouts). The
     * server's name and version are not sent, so a virt answers like the service it stands for.
     */
    public static HttpConfiguration makeConfiguration() {
        HttpConfiguration configuration = new HttpConfiguration();
        configuration.setSendServerVersion(false);
        return configuration;
    }
}
