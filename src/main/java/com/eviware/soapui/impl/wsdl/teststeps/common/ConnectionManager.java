package com.eviware.soapui.impl.wsdl.teststeps.common;

import com.eviware.soapui.model.Releasable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps open connections of a run by name so that steps can reuse them. A connection taken out
 * belongs to the taker until it is put back.
 */
public class ConnectionManager {
    private final Map<String, Releasable> connections = new HashMap<>();

    public synchronized Releasable getConnection(String name) {
        return connections.remove(name);
    }

    public synchronized void putConnection(String name, Releasable connection) {
        Releasable previous = connections.put(name, connection);
        if (previous != null && previous != connection) {
            previous.release();
        }
    }
}
