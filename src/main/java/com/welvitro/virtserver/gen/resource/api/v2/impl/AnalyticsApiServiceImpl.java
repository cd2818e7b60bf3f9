/*
 * Answers the analytics info request with an HTTP 200 response holding ApiResponseMessage(4,
 * "magic!"); the security context and servlet request are not read, so the reply is the same for
 * every caller.
 */
package com.welvitro.virtserver.gen.resource.api.v2.impl;

import com.welvitro.virtserver.gen.resource.api.v2.AnalyticsApiService;
import com.welvitro.virtserver.gen.resource.api.v2.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class AnalyticsApiServiceImpl extends AnalyticsApiService {
    @Override
    public Response getAnalyticsInfo(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
