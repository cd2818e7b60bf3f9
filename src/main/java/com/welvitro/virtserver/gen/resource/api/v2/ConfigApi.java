/*
 * Maps four configuration endpoints under /config to a ConfigApiService obtained from a factory:
 * reading all items, reading the session option at /config/session, and two PUT updates whose
 * settings arrive as query parameters. Each method forwards its parameters in order, followed by
 * the injected security context and servlet request, and returns the delegate's Response
 * unchanged. The status codes listed in the annotations, such as 403, are documentation only; the
 * status actually sent is whatever the delegate builds.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.api.v2.factories.ConfigApiServiceFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/config")

@Api(description = "the config API")

public class ConfigApi  {

    /**
     * Filled when this resource is instantiated; all four endpoints share this one delegate.
     */
    private final ConfigApiService delegate = ConfigApiServiceFactory.getConfigApi();

    /**
     * GET on the class path itself, so a request to /config lands here, while /config/session
     * matches the more specific template of the next method.
     */
    @GET
    

    @ApiOperation(value = "", notes = "Gets all configuration items", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Ok", response = Void.class),
        
        @ApiResponse(code = 403, message = "Forbidden", response = Void.class) })
    public Response getConfigItems(@Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getConfigItems(securityContext,request);
    }

    @GET
    @Path("/session")

    @ApiOperation(value = "", notes = "Fetch session management parameter from server configuration", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Parameter was fetched successfully", response = Void.class) })
    public Response getSessionTimeoutOption(@Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getSessionTimeoutOption(securityContext,request);
    }

    /**
     * PUT on /config with no body; each setting is an optional query parameter. Because the types
     * are boxed, an omitted parameter reaches the delegate as null rather than 0 or false: PUT
     * /config?enableHarLog=true passes null, true, null. An unconvertible integer such as
     * maxTransactionLog=abc is rejected by the JAX-RS runtime with 404 before this method runs,
     * while a Boolean like usePrettyPrint=yes converts to false.
     */
    @PUT
    

    @ApiOperation(value = "", notes = "Allows for change of certain config items on the server", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Config item changed", response = Void.class),
        
        @ApiResponse(code = 403, message = "Forbidden", response = Void.class) })
    public Response updateConfigItem(@ApiParam(value = "") @QueryParam("maxTransactionLog") Integer maxTransactionLog,
    @ApiParam(value = "") @QueryParam("enableHarLog") Boolean enableHarLog,
    @ApiParam(value = "") @QueryParam("usePrettyPrint") Boolean usePrettyPrint, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.updateConfigItem(maxTransactionLog,enableHarLog,usePrettyPrint,securityContext,request);
    }

    /**
     * Same query-parameter pattern at /config/harlog; keepHarLogUnit stays a raw string and is not
     * checked here, so it reaches the delegate exactly as sent, or null when omitted.
     */
    @PUT
    @Path("/harlog")

    @ApiOperation(value = "", notes = "Allows for change of harlog config items on the server", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "HarLog config item successfully changed", response = Void.class),
        
        @ApiResponse(code = 403, message = "Forbidden", response = Void.class) })
    public Response updateHarLogConfigItem(@ApiParam(value = "") @QueryParam("enableRemoveOldHarLogs") Boolean enableRemoveOldHarLogs,
    @ApiParam(value = "") @QueryParam("keepHarLogTime") Integer keepHarLogTime,
    @ApiParam(value = "") @QueryParam("keepHarLogUnit") String keepHarLogUnit, @Context SecurityContext securityContext,
                    @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.updateHarLogConfigItem(enableRemoveOldHarLogs,keepHarLogTime,keepHarLogUnit,securityContext,request);
    }
}
