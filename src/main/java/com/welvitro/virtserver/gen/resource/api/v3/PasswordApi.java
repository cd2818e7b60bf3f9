/*
 * Maps three POST endpoints under /password that accept JSON bodies: /edit takes a
 * ChangePasswordInfo, while /unlock and /update take Credentials. JAX-RS deserializes the
 * unannotated body parameter from the request entity. Each method then passes that body with the
 * caller's SecurityContext to a PasswordApiService from PasswordApiServiceFactory and returns its
 * Response as is. Any checking of the body's content is left to the service.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.api.v3.factories.PasswordApiServiceFactory;
import com.welvitro.virtserver.gen.resource.model.v3.ChangePasswordInfo;
import com.welvitro.virtserver.gen.resource.model.v3.Credentials;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/password")
@Api(description = "the password API")
public class PasswordApi  {

  /**
   * Created with each resource instance and shared by all three endpoints.
   */
  private final PasswordApiService delegate = PasswordApiServiceFactory.getPasswordApi();

    @POST
    @Path("/edit")
    @Consumes({ "application/json" })
    @ApiOperation(value = "", notes = "A user edits his password", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Password successfully changed", response = void.class) })
    public Response editPassword(@ApiParam(value = "Password entry to update" ,required=true) ChangePasswordInfo credentials, @Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        // The body arrives here already mapped from JSON; the parameter is named credentials but
        // holds the ChangePasswordInfo type.
        return delegate.editPassword(credentials, securityContext);
    }

    @POST
    @Path("/unlock")
    @Consumes({ "application/json" })
    @ApiOperation(value = "", notes = "Unlock a blocked user", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = void.class) })
    public Response unlockUser(@ApiParam(value = "Username to unlock" ,required=true) Credentials credentials, @Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        // Here Credentials names the user to unlock, while securityContext identifies who is
        // making the request.
        return delegate.unlockUser(credentials, securityContext);
    }

    @POST
    @Path("/update")
    @Consumes({ "application/json" })
    @ApiOperation(value = "", notes = "Updates the current user password", response = void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = void.class) })
    public Response updatePassword(@ApiParam(value = "Credentials to change" ,required=true) Credentials credentials, @Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        // Uses the same Credentials type as unlockUser, but according to the operation notes it
        // applies to the current user's password.
        return delegate.updatePassword(credentials, securityContext);
    }
}
