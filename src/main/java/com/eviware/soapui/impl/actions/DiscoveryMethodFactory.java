package com.eviware.soapui.impl.actions;

/**
 * Makes one way of discovering an API (registered in the factory registry; the Discover API
 * dialog offers one choice per factory).
 */
public interface DiscoveryMethodFactory {
    DiscoveryMethod createNewDiscoveryMethod();
}
