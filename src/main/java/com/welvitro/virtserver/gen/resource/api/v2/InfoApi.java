/*
 * Serves audit-log queries under /info, either across all logged entries or for one deployment, by
 * handing the query values straight to an InfoApiService from InfoApiServiceFactory. Both methods
 * take the same optional count, time-window and sort parameters, and the per-deployment method
 * adds a required path ID. Filtering, default counts and ordering all happen in the service.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.api.v2.factories.InfoApiServiceFactory;

import io.swagger.annotations.ApiParam;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/info")
@io.swagger.annotations.Api(description = "the info API")
public class InfoApi  {
   /**
    * Resolved once per InfoApi instance; the factory picks the implementation.
    */
   private final InfoApiService delegate = InfoApiServiceFactory.getInfoApi();

    /**
     * All four query values are boxed, so an omitted one arrives as null rather than 0 or false,
     * and the service applies its own default; the notes say a missing count falls back to
     * maxactivitycount. A value that cannot be converted, such as count=ten, makes the runtime
     * answer 404 before this method runs.
     */
    @GET
    @Path("/audit-log")
    @io.swagger.annotations.ApiOperation(value = "", notes = "Gets the activity log for all Virts, without parameters it gives you maxactivitycount number of log entries", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response getAuditLog(@ApiParam(value = "Defines how many log entries should be fetched"  )  @QueryParam("count") Integer count
,@ApiParam(value = "a big integer value describing a point of time in milliseconds from epoch where the from time filter is defined"  )  @QueryParam("from") Long from
,@ApiParam(value = "a big integer value describing a point of time in milliseconds from epoch where the to time filter is defined"  )  @QueryParam("to") Long to
,@ApiParam(value = "Select sorting order"  )  @QueryParam("sortAscending") Boolean sortAscending
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getAuditLog(count,from,to,sortAscending, securityContext, request);
    }
    /**
     * from and to are epoch milliseconds, so from=0&to=60000 selects the first minute of 1970 UTC.
     * A non-numeric segment such as /audit-log/abc fails conversion to Long and yields 404 without
     * reaching the service.
     */
    @GET
    @Path("/audit-log/{deploymentID}")
    @io.swagger.annotations.ApiOperation(value = "", notes = "Gets the activity log for the provided deploymentID", response = Void.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response getAuditLogByDeploymentID(@ApiParam(value = "a big integer value with the deployment identification number of the logged virt",required=true )  @PathParam("deploymentID") Long deploymentID
,@ApiParam(value = "Defines how many log entries should be fetched"  )  @QueryParam("count") Integer count
,@ApiParam(value = "a big integer value describing a point of time in milliseconds from epoch where the from time filter is defined"  )  @QueryParam("from") Long from
,@ApiParam(value = "a big integer value describing a point of time in milliseconds from epoch where the to time filter is defined"  )  @QueryParam("to") Long to
,@ApiParam(value = "Select sorting order"  )  @QueryParam("sortAscending") Boolean sortAscending
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getAuditLogByDeploymentID(deploymentID,count,from,to,sortAscending, securityContext, request);
    }
}
