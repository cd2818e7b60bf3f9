/*
 * Answers the activity-log request with status 200 and a new ApiResponseMessage built from code 4
 * and "magic!", independent of the security context and request passed in.
 */
package com.welvitro.virtserver.gen.resource.api.v1.impl;

import com.welvitro.virtserver.gen.resource.api.v1.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v1.InfoApiService;
import com.welvitro.virtserver.gen.resource.api.v1.NotFoundException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class InfoApiServiceImpl extends InfoApiService {
    @Override
    public Response getActivityLog(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
