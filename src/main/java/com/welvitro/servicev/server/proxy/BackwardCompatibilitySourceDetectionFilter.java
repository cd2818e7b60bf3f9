package com.welvitro.servicev.server.proxy;

import java.io.IOException;

import jakarta.ws.rs.client.ClientRequestContext;
import jakarta.ws.rs.client.ClientRequestFilter;

/**
 * Names this desktop as the source of every request. The server tells its clients apart by the
 * Client header and takes a request without one for an old client, which it refuses unless old
 * versions compatibility is on. Requests that set the header themselves (ServiceVAuto for the
 * polling calls) keep their own value.
 */
public class BackwardCompatibilitySourceDetectionFilter implements ClientRequestFilter {

    static final String CLIENT_HEADER = "Client";
    static final String SERVICE_V_SOURCE = "ServiceV";

    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {
        if (!requestContext.getHeaders().containsKey(CLIENT_HEADER)) {
            requestContext.getHeaders().putSingle(CLIENT_HEADER, SERVICE_V_SOURCE);
        }
    }
}
