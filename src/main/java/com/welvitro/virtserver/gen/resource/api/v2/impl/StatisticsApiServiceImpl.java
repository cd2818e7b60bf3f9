/*
 * Returns HTTP 200 with ApiResponseMessage(4, "magic!") for any deployment statistics request;
 * deploymentID, fromDate and toDate are not read, so an inverted or null range gives the same
 * reply.
 */
package com.welvitro.virtserver.gen.resource.api.v2.impl;

import com.welvitro.virtserver.gen.resource.api.v2.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v2.StatisticsApiService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class StatisticsApiServiceImpl extends StatisticsApiService {
    @Override
    public Response getDeploymentStatistics(Long deploymentID, Long fromDate, Long toDate, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
