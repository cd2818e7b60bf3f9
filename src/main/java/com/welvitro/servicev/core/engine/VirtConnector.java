package com.welvitro.servicev.core.engine;

import org.eclipse.jetty.server.Connector;

/**
 * Jetty connector that serves the virts on one port; its connection factories are looked up by
 * the connector's selector manager when a channel is accepted.
 */
public interface VirtConnector extends Connector {
}
