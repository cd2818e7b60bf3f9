/*
 * Exposes user-account operations as JAX-RS endpoints under /users and forwards each call,
 * unchanged, to a UsersApiService obtained from UsersApiServiceFactory. Each method receives the
 * parsed JSON body or query value plus the injected SecurityContext and HttpServletRequest. It
 * returns whatever Response the delegate builds, so status codes, bodies and permission checks are
 * decided there. Because the factory hands out one static instance, every UsersApi object and
 * every request goes through the same service object.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.api.v3.factories.UsersApiServiceFactory;
import com.welvitro.virtserver.gen.resource.model.v3.LoginRequest;
import com.welvitro.virtserver.gen.resource.model.v3.UserInfo;
import com.welvitro.virtserver.gen.resource.model.v3.UserProfileInformation;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Method paths below are relative to this root, so addUser answers at /users/add and login at
 * /users/login.
 */
@Path("/users")


@Api(description = "the users API")
public class UsersApi  {

  /**
   * Resolved when a UsersApi instance is constructed; the factory returns its static instance, so
   * every UsersApi points to the same service and any state kept there is shared across concurrent
   * requests.
   */
  private final UsersApiService delegate = UsersApiServiceFactory.getUsersApi();

    /**
     * The body must be JSON, which the JAX-RS runtime turns into a UserInfo before this method
     * runs. The swagger annotations only describe the operation and do not themselves check
     * basic-auth credentials.
     */
    @POST
    @Path("/add")
    @Consumes({ "application/json" })

    @ApiOperation(value = "", notes = "Adds a new user", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class)
    })
    public Response addUser(@ApiParam(value = "Users entry to add" ,required=true)  UserInfo body
, @Context SecurityContext securityContext,@Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.addUser(body, securityContext, request);
    }
    /**
     * The login to remove is read from the query string, not from a body: POST
     * /users/delete?login=bob gives login "bob". If the parameter is absent, JAX-RS passes null
     * and the delegate receives it as is.
     */
    @POST
    @Path("/delete")
    @Consumes({ "application/json" })

    @ApiOperation(value = "", notes = "Deletes a user", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class)
    })
    public Response deleteUser(@ApiParam(value = "User to delete",required=true) @QueryParam("login") String login
, @Context SecurityContext securityContext,@Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.deleteUser(login, securityContext, request);
    }
    /**
     * Takes a UserProfileInformation rather than the UserInfo used by addUser and editUser, so
     * this edit accepts a different JSON shape than /users/edit.
     */
    @POST
    @Path("/editprofile")
    @Consumes({ "application/json" })

    @ApiOperation(value = "", notes = "User edits his profile", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class)
    })
    public Response editProfile(@ApiParam(value = "Users entry to update" ,required=true)  UserProfileInformation body
, @Context SecurityContext securityContext,@Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.editProfile(body, securityContext, request);
    }
    @POST
    @Path("/edit")
    @Consumes({ "application/json" })

    @ApiOperation(value = "", notes = "Admin edits a user\'s profile", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class)
    })
    public Response editUser(@ApiParam(value = "Users entry to update" ,required=true)  UserInfo body
, @Context SecurityContext securityContext,@Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.editUser(body, securityContext, request);
    }
    @GET
    @Path("/selfinformation")
    

    @ApiOperation(value = "", notes = "Gets information about logged in user", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @ApiResponse(code = 403, message = "Forbidden", response = Void.class),
        @ApiResponse(code = 500, message = "The files could not be read", response = Void.class)
    })
    public Response getSelfInformation(@Context SecurityContext securityContext,@Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getSelfInformation(securityContext, request);
    }
    /**
     * Only the injected contexts are passed, so any limit on which users the caller may see is
     * applied in the delegate.
     */
    @GET
    @Path("/userslist")
    

    @ApiOperation(value = "", notes = "Gets information about all existing users", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful operation", response = Void.class),
        @ApiResponse(code = 403, message = "Forbidden", response = Void.class),
        @ApiResponse(code = 500, message = "The files could not be read", response = Void.class)
    })
    public Response getUsersList(@Context SecurityContext securityContext,@Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.getUsersList(securityContext, request);
    }
    /**
     * Credentials arrive in a LoginRequest JSON body, and the HttpServletRequest is passed along
     * with it, giving the delegate servlet-level request data that the SecurityContext lacks.
     */
    @POST
    @Path("/login")
    @Consumes({ "application/json" })

    @ApiOperation(value = "", notes = "Login a user", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success", response = Void.class)
    })
    public Response login(@ApiParam(value = "User credentials" ,required=true)  LoginRequest body
, @Context SecurityContext securityContext,@Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.login(body, securityContext, request);
    }
    /**
     * Takes no body; everything the delegate needs to end the login must come from the request or
     * the security context.
     */
    @POST
    @Path("/logout")
    

    @ApiOperation(value = "", notes = "Logout a user", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={  })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success", response = Void.class)
    })
    public Response logout(@Context SecurityContext securityContext,@Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.logout(securityContext, request);
    }
}
