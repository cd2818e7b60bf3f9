/*
 * Declares the user endpoints as JAX-RS methods directly on an interface, so an implementing class
 * inherits the HTTP verbs, paths, media types and OpenAPI documentation and only supplies the
 * logic. Each method receives the caller's SecurityContext and the raw HttpServletRequest through
 * @Context injection. Every operation lists BasicAuth and BearerAuth as security requirements. The
 * declared status codes are documentation only: the implementation must build each Response with
 * the matching status and an ErrorBody for failures.
 */
package com.welvitro.virtserver.gen.resource.published.api;

import com.welvitro.virtserver.gen.resource.published.model.ErrorBody;
import com.welvitro.virtserver.gen.resource.published.model.User;
import com.welvitro.virtserver.gen.resource.published.model.UserList;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Service contract for the user endpoints. A user is addressed by its user name in the path. Each
 * method returns the full Response; errors carry an ErrorBody.
 */
public interface UsersApiService {
      @POST
      @Consumes("application/json")
      @Produces("application/json")
      @Operation(summary = "Add a user", description = "Adds a new user", security = {@SecurityRequirement(name = "BasicAuth"), @SecurityRequirement(name = "BearerAuth")}, tags = "users")
      @ApiResponses({@ApiResponse(responseCode = "200", description = "The user was added", content = @Content(mediaType = "application/json", schema = @Schema(implementation = User.class))),
              @ApiResponse(responseCode = "400", description = "Invalid user data", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class))),
              @ApiResponse(responseCode = "409", description = "The user already exists", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class)))})
      Response addUser(@Parameter(in = ParameterIn.DEFAULT, description = "") User user, @Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;

      /**
       * The only operation whose declared success is 204 with no content, so a successful delete
       * should return an empty Response rather than the removed User. 400 covers a user that
       * exists but cannot be deleted, and 404 covers a user name that does not exist.
       */
      @DELETE
      @Path("/{userName}")
      @Produces("application/json")
      @Operation(summary = "Delete a user", description = "Deletes the user with the given user name", security = {@SecurityRequirement(name = "BasicAuth"), @SecurityRequirement(name = "BearerAuth")}, tags = "users")
      @ApiResponses({@ApiResponse(responseCode = "204", description = "The user was deleted"),
              @ApiResponse(responseCode = "400", description = "The user cannot be deleted", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class))),
              @ApiResponse(responseCode = "404", description = "The user does not exist", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class)))})
      Response deleteUser(@Parameter(in = ParameterIn.PATH, description = "", required = true) @PathParam("userName") String userName, @Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;

      /**
       * Shares the /{userName} path with deleteUser and updateUser, and GET selects this one.
       * Besides 200 with the User, it declares 403 when the caller may not read this user and 404
       * when the name is unknown.
       */
      @GET
      @Path("/{userName}")
      @Produces("application/json")
      @Operation(summary = "Get a user", description = "Returns the user with the given user name", security = {@SecurityRequirement(name = "BasicAuth"), @SecurityRequirement(name = "BearerAuth")}, tags = "users")
      @ApiResponses({@ApiResponse(responseCode = "200", description = "The user", content = @Content(mediaType = "application/json", schema = @Schema(implementation = User.class))),
              @ApiResponse(responseCode = "403", description = "Operation not permitted", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class))),
              @ApiResponse(responseCode = "404", description = "The user does not exist", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class)))})
      Response getUser(@Parameter(in = ParameterIn.PATH, description = "", required = true) @PathParam("userName") String userName, @Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;

      /**
       * Takes only the injected context and declares no error responses at all. The body is a
       * UserList wrapper rather than a bare array of User.
       */
      @GET
      @Produces("application/json")
      @Operation(summary = "List users", description = "Returns all users", security = {@SecurityRequirement(name = "BasicAuth"), @SecurityRequirement(name = "BearerAuth")}, tags = "users")
      @ApiResponses({@ApiResponse(responseCode = "200", description = "The users", content = @Content(mediaType = "application/json", schema = @Schema(implementation = UserList.class)))})
      Response getUsers(@Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;

      /**
       * The user name comes from the path and the User from the JSON body as separate arguments,
       * and nothing declared here ties them together. The implementation decides what happens when
       * the two disagree. It declares the widest set of outcomes: 200 with the updated User, 400,
       * 403 and 404.
       */
      @PUT
      @Path("/{userName}")
      @Consumes("application/json")
      @Produces("application/json")
      @Operation(summary = "Update a user", description = "Updates the user with the given user name", security = {@SecurityRequirement(name = "BasicAuth"), @SecurityRequirement(name = "BearerAuth")}, tags = "users")
      @ApiResponses({@ApiResponse(responseCode = "200", description = "The updated user", content = @Content(mediaType = "application/json", schema = @Schema(implementation = User.class))),
              @ApiResponse(responseCode = "400", description = "Invalid user data", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class))),
              @ApiResponse(responseCode = "403", description = "Operation not permitted", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class))),
              @ApiResponse(responseCode = "404", description = "The user does not exist", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class)))})
      Response updateUser(@Parameter(in = ParameterIn.PATH, description = "", required = true) @PathParam("userName") String userName, @Parameter(in = ParameterIn.DEFAULT, description = "") User user, @Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;
}
