/*
 * Returns statistics for one deployment at GET /statistics/{deploymentID}, optionally limited by
 * the fromDate and toDate query values, by forwarding them to a StatisticsApiService obtained from
 * StatisticsApiServiceFactory.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.api.v2.factories.StatisticsApiServiceFactory;

import io.swagger.annotations.ApiParam;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/statistics")
@io.swagger.annotations.Api(description = "the statistics API")
public class StatisticsApi  {
   private final StatisticsApiService delegate = StatisticsApiServiceFactory.getStatisticsApi();

    /**
     * deploymentID must parse as a Long, or the runtime answers 404 before the service is called.
     * fromDate and toDate are boxed and become null when omitted, so the service handles an open
     * range. The 403 and 404 codes listed here come from the service's Response, not from this
     * method.
     */
    @GET
    @Path("/{deploymentID}")
    @io.swagger.annotations.ApiOperation(value = "", notes = "Provides statistics for one deployment", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 403, message = "Forbidden", response = Void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Deployment not found", response = Void.class) })
    public Response getDeploymentStatistics(@ApiParam(value = "" ,required=true)  @PathParam("deploymentID") Long deploymentID
,@ApiParam(value = ""  )  @QueryParam("fromDate") Long fromDate
,@ApiParam(value = ""  )  @QueryParam("toDate") Long toDate
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getDeploymentStatistics(deploymentID,fromDate,toDate, securityContext, request);
    }
}
