package com.welvitro.virtserver.gen.resource.published.api;

import com.welvitro.virtserver.gen.resource.published.model.AuthDetails;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Service contract for the identity-provider endpoint. It needs no authentication, since clients
 * call it to learn how to log in.
 */
public interface IamApiService {
      /**
       * Answers 200 with the AuthDetails of the identity provider the server uses (oidc, ldap or
       * builtin).
       */
      @GET
      @Produces("application/json")
      @Operation(summary = "Identity provider", description = "Returns the identity provider used to log in to the server", tags = "iam")
      @ApiResponses({@ApiResponse(responseCode = "200", description = "The identity provider details", content = @Content(mediaType = "application/json", schema = @Schema(implementation = AuthDetails.class)))})
      Response iamGet(@Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;
}
