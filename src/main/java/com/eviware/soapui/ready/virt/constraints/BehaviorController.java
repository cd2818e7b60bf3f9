package com.eviware.soapui.ready.virt.constraints;

import org.eclipse.jetty.util.thread.ThreadPool;

/**
 * Applies a virt's constraints to one connector: builds its thread pool and shares the bandwidth
 * among the connections it tracks.
 */
public interface BehaviorController {

    ThreadPool getThreadPool();

    void addConnection(VirtConnection connection);

    void removeConnections(VirtConnection connection);

    void applyConnectionBandwidth();

    void closeConnection();
}
