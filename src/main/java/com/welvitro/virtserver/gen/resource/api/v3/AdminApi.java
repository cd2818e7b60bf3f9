/*
 * Handles the server shutdown endpoint by forwarding each POST to an AdminApiService taken from
 * AdminApiServiceFactory and returning that service's Response as is. Its only state is that
 * delegate.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.api.v3.factories.AdminApiServiceFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Every method here is served under /admin, so the endpoint below is POST /admin/shutdown.
 */
@Path("/admin")

@Api(description = "the admin API")

public class AdminApi  {

    /**
     * Obtained from the factory as the field initializer runs, so once per instance of this
     * resource and before any request method can use it.
     */
    private final AdminApiService delegate = AdminApiServiceFactory.getAdminApi();

    /**
     * The basicAuth entry only documents the scheme for Swagger, and this method checks no
     * credentials itself.
     */
    @POST
    @Path("/shutdown")

    @ApiOperation(value = "", notes = "Shuts down the server", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Succesful operation", response = Void.class) })
    public Response serverShutdown(@Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.serverShutdown(securityContext);
    }
}
