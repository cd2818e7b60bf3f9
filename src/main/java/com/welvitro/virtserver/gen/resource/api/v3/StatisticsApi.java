/*
 * Serves GET /statistics/{deploymentID}, binding the path segment and the optional fromDate and
 * toDate query parameters to Long values. It hands these, with the caller's SecurityContext, to a
 * StatisticsApiService from StatisticsApiServiceFactory and returns that service's Response
 * unchanged.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.api.v3.factories.StatisticsApiServiceFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/statistics")
@Api(description = "the statistics API")
public class StatisticsApi  {

  /**
   * Resolved per resource instance; the documented 403 and deployment-not-found 404 come from this
   * service.
   */
  private final StatisticsApiService delegate = StatisticsApiServiceFactory.getStatisticsApi();

    /**
     * If deploymentID, fromDate or toDate cannot be parsed as a Long, JAX-RS rejects the request
     * with 404 before this method runs. An absent query parameter arrives as null.
     */
    @GET
    @Path("/{deploymentID}")
    @ApiOperation(value = "", notes = "Provides statistics for one deployment", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = void.class),
        @ApiResponse(code = 403, message = "Forbidden", response = void.class),
        @ApiResponse(code = 404, message = "Deployment not found", response = void.class) })
    public Response getDeploymentStatistics(@ApiParam(value = "",required=true) @PathParam("deploymentID") Long deploymentID, @ApiParam(value = "") @QueryParam("fromDate") Long fromDate, @ApiParam(value = "") @QueryParam("toDate") Long toDate, @Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getDeploymentStatistics(deploymentID, fromDate, toDate, securityContext);
    }
}
