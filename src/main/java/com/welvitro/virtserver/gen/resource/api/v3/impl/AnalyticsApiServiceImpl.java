/*
 * Implements the analytics service's getAnalyticsInfo hook by returning a fixed HTTP reply built
 * from an ApiResponseMessage.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.AnalyticsApiService;
import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class AnalyticsApiServiceImpl extends AnalyticsApiService {
    @Override
    public Response getAnalyticsInfo(SecurityContext securityContext) throws NotFoundException {
        // The same 200 OK body, with code 4 and constant text, comes back on every call whatever
        // the security context holds.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
