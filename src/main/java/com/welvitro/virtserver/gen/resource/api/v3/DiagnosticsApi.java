/*
 * Exposes GET /diagnostics, which passes the request straight to a DiagnosticsApiService and
 * returns its Response unchanged. The annotations declare a zip download that requires basic
 * authentication.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.File;

@Path("/diagnostics")
@Api(description = "the diagnostics API")
public class DiagnosticsApi {
    /**
     * Taken from the factory once, when the resource instance is built, and used by every call on
     * that instance.
     */
    private final DiagnosticsApiService delegate = com.welvitro.virtserver.gen.resource.api.v3.factories.DiagnosticsApiServiceFactory.getDiagnosticsApi();

    @GET
    
    @Produces({"application/zip"})
    @ApiOperation(value = "Collect logs, configuration and more that is useful for investigating bugs and strange behaviour.", notes = "", response = File.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Diagnostics report successfully created and returned as zip", response = File.class) })
    public Response getDiagnostics(@Context SecurityContext securityContext,
    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getDiagnostics(securityContext,request);
    }
}
