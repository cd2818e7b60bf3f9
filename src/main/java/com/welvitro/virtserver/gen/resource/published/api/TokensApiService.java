/*
 * Declares the JAX-RS contract for issuing and revoking bearer tokens. A POST takes JSON
 * credentials under Basic authentication and answers 201 with a Token body. A DELETE, authorized
 * by a bearer token, removes that same token and answers 204. Both methods get the security
 * context and the raw servlet request injected through @Context. The OpenAPI annotations describe
 * the 401 and 403 error bodies as ErrorBody, and implementations build the whole Response
 * themselves.
 */
package com.welvitro.virtserver.gen.resource.published.api;

import com.welvitro.virtserver.gen.resource.published.model.Credentials;
import com.welvitro.virtserver.gen.resource.published.model.ErrorBody;
import com.welvitro.virtserver.gen.resource.published.model.Token;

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
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public interface TokensApiService {
      /**
       * Consumes a JSON body bound to Credentials; the documented success is 201 with a Token, and
       * a failed check is documented as 401 with an ErrorBody.
       */
      @POST
      @Consumes("application/json")
      @Produces("application/json")
      @Operation(summary = "Create a token", description = "Create a bearer token to be used for authorization", security = @SecurityRequirement(name = "BasicAuth"), tags = "users")
      @ApiResponses({@ApiResponse(responseCode = "201", description = "The token was successfully created", content = @Content(mediaType = "application/json", schema = @Schema(implementation = Token.class))),
              @ApiResponse(responseCode = "401", description = "Access token is missing or invalid", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class)))})
      Response createToken(@Parameter(in = ParameterIn.DEFAULT, description = "") Credentials credentials, @Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;
      /**
       * Takes no body: the token to delete is the one carried by this request itself, and 403 is
       * documented for deletions that are not permitted.
       */
      @DELETE
      @Produces("application/json")
      @Operation(summary = "Delete token", description = "Deletes the token used to perform this request", security = @SecurityRequirement(name = "BearerAuth"), tags = "users")
      @ApiResponses({@ApiResponse(responseCode = "204", description = "The token was successfully deleted"),
              @ApiResponse(responseCode = "401", description = "Access token is missing or invalid", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class))),
              @ApiResponse(responseCode = "403", description = "Operation not permitted", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class)))})
      Response deleteToken(@Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;
}
