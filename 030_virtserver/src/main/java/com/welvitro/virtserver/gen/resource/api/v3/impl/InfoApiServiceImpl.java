package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.InfoApiService;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

/**
 * Each call returns 200 with a fixed message.
 */
public class InfoApiServiceImpl extends InfoApiService {
    @Override
    public Response getAboutInformation(SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getAuditLog(Integer from, Long timestampGTE, Long timestampLTE, Boolean reverse, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getAuditLogByDeploymentID(Long deploymentId, Integer from, Long timestampGTE, Long timestampLTE, Boolean reverse, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
