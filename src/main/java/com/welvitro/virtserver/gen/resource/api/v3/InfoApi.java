/*
 * Serves the /info routes: about information, release notes, reading and setting the server name,
 * and the audit log for all virts or for one deployment. Every method hands its query and path
 * values, together with the injected SecurityContext and HttpServletRequest, to an InfoApiService
 * and returns the delegate's Response. Filtering, sorting and defaults are therefore all decided
 * there.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/info")
@Api(description = "the info API")
public class InfoApi {
    /**
     * Created from the factory when the resource instance is built and used by every route below.
     */
    private final InfoApiService delegate = com.welvitro.virtserver.gen.resource.api.v3.factories.InfoApiServiceFactory.getInfoApi();

    @GET
    @Path("/about")
    
    
    @ApiOperation(value = "", notes = "Return about server information", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response getAboutInformation(@Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getAboutInformation(securityContext,request);
    }

    /**
     * All four query parameters are boxed and arrive as null when absent. Per the notes, a missing
     * count falls back to maxactivitycount in the delegate. The documented window includes from
     * and excludes to, so from=1000&to=2000 covers entries stamped 1000 through 1999 ms. A
     * non-numeric count or timestamp makes the runtime answer 404 without calling the delegate.
     * sortAscending becomes true only for a case-insensitive "true".
     */
    @GET
    @Path("/audit-log")
    
    
    @ApiOperation(value = "", notes = "Gets the activity log for all Virts, without parameters it gives you maxactivitycount number of log entries", response = AuditLogEntry.class, responseContainer = "List", authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = AuditLogEntry.class, responseContainer = "List") })
    public Response getAuditLog(@ApiParam(value = "Defines how many log entries should be fetched"  ) @QueryParam("count") Integer count,
    @ApiParam(value = "Unix timestamp in milliseconds. When defined, only include log entries after and on this time."  ) @QueryParam("from") Long from,
    @ApiParam(value = "Unix timestamp in milliseconds. When defined, only include log entries before this time."  ) @QueryParam("to") Long to,
    @ApiParam(value = "Select sorting order"  ) @QueryParam("sortAscending") Boolean sortAscending,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getAuditLog(count,from,to,sortAscending,securityContext,request);
    }

    /**
     * Takes the same filters plus a Long id from the path, so /info/audit-log and
     * /info/audit-log/7 reach different methods.
     */
    @GET
    @Path("/audit-log/{deploymentID}")
    
    
    @ApiOperation(value = "", notes = "Gets the activity log for the provided deploymentID", response = AuditLogEntry.class, responseContainer = "List", authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = AuditLogEntry.class, responseContainer = "List") })
    public Response getAuditLogByDeploymentID(@ApiParam(value = "a big integer value with the deployment identification number of the logged virt",required=true) @PathParam("deploymentID") Long deploymentID,
    @ApiParam(value = "Defines how many log entries should be fetched"  ) @QueryParam("count") Integer count,
    @ApiParam(value = "Unix timestamp in milliseconds. When defined, only include log entries after and on this time."  ) @QueryParam("from") Long from,
    @ApiParam(value = "Unix timestamp in milliseconds. When defined, only include log entries before this time."  ) @QueryParam("to") Long to,
    @ApiParam(value = "Select sorting order"  ) @QueryParam("sortAscending") Boolean sortAscending,
    @Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getAuditLogByDeploymentID(deploymentID,count,from,to,sortAscending,securityContext,request);
    }

    @GET
    @Path("/release")
    
    
    @ApiOperation(value = "", notes = "Return updated release notes from the last release", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successfully returned html with release notes", response = Void.class) })
    public Response getReleaseNotes(@Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getReleaseNotes(securityContext,request);
    }

    /**
     * GET and POST on /info/servername share one path and are told apart by HTTP method.
     */
    @GET
    @Path("/servername")
    
    
    @ApiOperation(value = "", notes = "Return server name information", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response getServerName(@Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getServerName(securityContext,request);
    }

    /**
     * Takes no body or query parameter, so the new name can reach the delegate only through the
     * HttpServletRequest, which the delegate reads itself.
     */
    @POST
    @Path("/servername")
    
    
    @ApiOperation(value = "", notes = "Setup server friendly name information", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success", response = Void.class) })
    public Response setServerName(@Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.setServerName(securityContext,request);
    }
}
