/*
 * Serves GET /info/activity-log as a JAX-RS resource. The runtime injects the security context and
 * the servlet request, and the method passes both unchanged to an InfoApiService obtained from
 * InfoApiServiceFactory. It returns that service's Response as is.
 */
package com.welvitro.virtserver.gen.resource.api.v1;

import com.welvitro.virtserver.gen.resource.api.v1.factories.InfoApiServiceFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/info")

@Api(description = "the info API")

public class InfoApi {

    /**
     * Taken from the factory when this resource object is built; the factory returns its one
     * shared instance, so every InfoApi object delegates to the same service.
     */
    private final InfoApiService delegate = InfoApiServiceFactory.getInfoApi();

    @GET
    @Path("/activity-log")

    @ApiOperation(value = "", notes = "Gets the activity log for all Virts.", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response getActivityLog(@Context SecurityContext securityContext,
    @Context HttpServletRequest httpServletRequest)
    throws NotFoundException {
        return delegate.getActivityLog( securityContext, httpServletRequest);
    }
}
