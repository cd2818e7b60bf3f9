package com.eviware.soapui.impl.actions;

/**
 * A way of discovering an API, as the Discover API dialog offers it.
 */
public interface DiscoveryMethod {
    String getLabel();

    String getDescription();

    /**
     * What records the traffic for this way.
     */
    RestDiscoveryMethod getRestDiscoveryMethod();
}
