package com.eviware.soapui.impl.actions;

/**
 * Discovery through a local recording HTTP proxy.
 */
public class ProxyDiscoveryMethodFactory implements DiscoveryMethodFactory {
    @Override
    public DiscoveryMethod createNewDiscoveryMethod() {
        return new ProxyDiscoveryMethod();
    }
}
