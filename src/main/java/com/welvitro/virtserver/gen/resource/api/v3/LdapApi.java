/*
 * Exposes four LDAP endpoints under /ldap as a thin JAX-RS resource. Each method is bound to an
 * HTTP verb and subpath, forwards the caller's SecurityContext to an LdapApiService, and returns
 * that service's Response unchanged. The service comes from LdapApiServiceFactory when the
 * resource object is created, so all behaviour, status codes and error handling live in the
 * service implementation. GET and POST on /settings are separate methods that share one path.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.api.v3.factories.LdapApiServiceFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/ldap")
@Api(description = "the ldap API")
public class LdapApi  {

  /**
   * Resolved once per resource instance at construction. Every endpoint in this class calls
   * through it, so the factory must already be able to supply a service when JAX-RS instantiates
   * the resource.
   */
  private final LdapApiService delegate = LdapApiServiceFactory.getLdapApi();

    @POST
    @Path("/check")
    @ApiOperation(value = "", notes = "verify LDAP connection. Needed host and credentials.", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success", response = void.class) })
    public Response checkLdapCredentials( @Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        // Only the security context is passed on; no request body is read for this POST.
        return delegate.checkLdapCredentials(securityContext);
    }

    @GET
    @Path("/settings")
    @ApiOperation(value = "", notes = "get list of LDAP settings", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success", response = void.class) })
    public Response getLdapSettings( @Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        // Shares the /settings path with setLdapSettings; JAX-RS routes GET requests here and POST
        // requests there.
        return delegate.getLdapSettings(securityContext);
    }

    @GET
    @Path("/enable")
    @ApiOperation(value = "", notes = "verify LDAP setting. Return enable state.", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success", response = void.class) })
    public Response isLdapEnable( @Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.isLdapEnable(securityContext);
    }

    @POST
    @Path("/settings")
    @ApiOperation(value = "", notes = "set list of LDAP settings", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success", response = void.class) })
    public Response setLdapSettings( @Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.setLdapSettings(securityContext);
    }
}
