/*
 * Throws MissedEndpointException, naming the item in quotes, when an endpoint is null, empty or
 * only whitespace such as "  "; any other value returns normally.
 */
package com.eviware.soapui.ui.support;

import com.eviware.soapui.support.MissedEndpointException;
import com.eviware.soapui.support.StringUtils;

/**
 * Checks of the endpoints of requests and steps.
 */
public final class EndpointUtil {
    private EndpointUtil() {
    }

    public static void checkEndpoint(String endpoint, String name) throws MissedEndpointException {
        if (StringUtils.isNullOrEmpty(endpoint) || endpoint.trim().isEmpty()) {
            throw new MissedEndpointException(String.format("The endpoint of \"%s\" is not set.", name));
        }
    }
}
