/*
 * Publishes GET /license/info as a JAX-RS resource. It hands the caller's SecurityContext to a
 * LicenseApiService obtained from LicenseApiServiceFactory and returns whatever Response that
 * service builds.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.api.v3.factories.LicenseApiServiceFactory;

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

@Path("/license")
@Api(description = "the license API")
public class LicenseApi  {

  /**
   * Fetched per resource instance; the documented 200, 403 and 500 outcomes are all produced by
   * this service, not by the resource.
   */
  private final LicenseApiService delegate = LicenseApiServiceFactory.getLicenseApi();

    @GET
    @Path("/info")
    @ApiOperation(value = "", notes = "Gets information about user's license", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = void.class),
        @ApiResponse(code = 403, message = "Forbidden", response = void.class),
        @ApiResponse(code = 500, message = "The files could not be read", response = void.class) })
    public Response getLicenseInfo( @Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        // No request data beyond the security context reaches the service.
        return delegate.getLicenseInfo(securityContext);
    }
}
