/*
 * Implements the statistics service's getDeploymentStatistics hook, which takes a deployment id
 * and a timestamp range, by returning a fixed HTTP reply.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v3.StatisticsApiService;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class StatisticsApiServiceImpl extends StatisticsApiService {
    @Override
    public Response getDeploymentStatistics(Long deploymentId, Long timestampGTE, Long timestampLTE, SecurityContext securityContext) throws NotFoundException {
        // Gives 200 OK with code 4 and constant text for any arguments, including null ids or
        // bounds, or a lower bound above the upper one.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
