/*
 * Holds the VirtServers added in this desktop, one per URL, and tells registered listeners of each
 * new one. Every method locks the instance, so listeners run under that lock and hear only of
 * servers added after they registered. getServers hands out a copy.
 */
package com.welvitro.servicev.server;

import com.google.inject.Singleton;
import com.welvitro.servicev.core.virt.VirtServerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The VirtServers the user has added in this desktop, one per URL; listeners hear each new one.
 */
@Singleton
public class VirtServerDiscoverer {

    private final List<VirtServerItem> servers = new ArrayList<>();
    private final List<Consumer<VirtServerItem>> listeners = new ArrayList<>();

    /**
     * URLs are compared exactly. A known URL returns the existing item, even under a different
     * name, and notifies no one: adding B with A's URL returns A.
     */
    public synchronized VirtServerItem addServer(String name, String url) {
        for (VirtServerItem server : servers) {
            if (server.getUrl().equals(url)) {
                return server;
            }
        }
        VirtServerItem server = new VirtServerItem(name, url);
        servers.add(server);
        listeners.forEach(listener -> listener.accept(server));
        return server;
    }

    public synchronized List<VirtServerItem> getServers() {
        return new ArrayList<>(servers);
    }

    public synchronized void addListener(Consumer<VirtServerItem> listener) {
        listeners.add(listener);
    }
}
