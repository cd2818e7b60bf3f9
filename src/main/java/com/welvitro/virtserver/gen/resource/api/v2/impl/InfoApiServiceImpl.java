/*
 * Serves both audit log queries with the same HTTP 200 reply carrying ApiResponseMessage(4,
 * "magic!"), ignoring every filter argument.
 */
package com.welvitro.virtserver.gen.resource.api.v2.impl;

import com.welvitro.virtserver.gen.resource.api.v2.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v2.InfoApiService;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class InfoApiServiceImpl extends InfoApiService {
    /**
     * count, from, to and sortAscending are not checked, so a from later than to or a negative
     * count is accepted.
     */
    @Override
    public Response getAuditLog(Integer count, Long from, Long to, Boolean sortAscending, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * The deploymentID filter has no effect on the reply.
     */
    @Override
    public Response getAuditLogByDeploymentID(Long deploymentID, Integer count, Long from, Long to, Boolean sortAscending, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
