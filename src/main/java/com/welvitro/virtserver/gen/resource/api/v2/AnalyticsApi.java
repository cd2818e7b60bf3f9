/*
 * Maps GET /analytics to a single pass-through method. The JAX-RS runtime injects the security
 * context and servlet request, and the call goes to an AnalyticsApiService obtained from a
 * factory, whose Response reaches the client unchanged.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.api.v2.factories.AnalyticsApiServiceFactory;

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

@Path("/analytics")

@Api(description = "the analytics API")

public class AnalyticsApi  {

    private final AnalyticsApiService delegate = AnalyticsApiServiceFactory.getAnalyticsApi();

    /**
     * The Swagger annotations only describe this endpoint for the generated API documentation,
     * including the basicAuth scheme; they neither route requests nor check credentials.
     */
    @GET
    

    @ApiOperation(value = "", notes = "Gets information related to analytics", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class) })
    public Response getAnalyticsInfo(@Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getAnalyticsInfo(securityContext,request);
    }
}
