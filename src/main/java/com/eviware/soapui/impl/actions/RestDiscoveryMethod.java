package com.eviware.soapui.impl.actions;

import com.eviware.soapui.impl.rest.RestRequestInterface;

import java.io.IOException;
import java.net.URI;
import java.util.function.Consumer;

/**
 * Records the HTTP requests sent to a web API, from which its REST resources are discovered.
 */
public interface RestDiscoveryMethod {
    /**
     * Starts recording; each request seen goes to the consumer. Returns where the traffic is to be
     * sent (for the user).
     */
    String start(Consumer<DiscoveredRequest> onRequest) throws IOException;

    void stop();

    /**
     * One recorded request and the status its response had.
     */
    record DiscoveredRequest(RestRequestInterface.HttpMethod method, URI uri, int status) {
    }
}
