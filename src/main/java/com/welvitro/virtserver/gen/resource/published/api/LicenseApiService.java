package com.welvitro.virtserver.gen.resource.published.api;

import com.welvitro.virtserver.gen.resource.published.model.ActivationInfo;
import com.welvitro.virtserver.gen.resource.published.model.ErrorBody;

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
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Service contract for the licence endpoints: read the licence, activate one, release it, or
 * reclaim it in the background. Each method returns the full Response.
 */
public interface LicenseApiService {
      /**
       * 200 with the licence details, or with a NO_LICENSE body when none is held.
       */
      @GET
      @Produces("application/json")
      @Operation(summary = "Get license", description = "Returns the license the server holds", security = {@SecurityRequirement(name = "BasicAuth"), @SecurityRequirement(name = "BearerAuth")}, tags = "license")
      @ApiResponses({@ApiResponse(responseCode = "200", description = "The license details"),
              @ApiResponse(responseCode = "401", description = "Access token is missing or invalid", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorBody.class)))})
      Response licenseGet(@Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;

      /**
       * Starts acquiring the licence again in the background; 503 when that cannot be started.
       */
      @POST
      @Path("/reclaim")
      @Produces("application/json")
      @Operation(summary = "Reclaim license", description = "Acquires the license again in the background", security = {@SecurityRequirement(name = "BasicAuth"), @SecurityRequirement(name = "BearerAuth")}, tags = "license")
      @ApiResponses({@ApiResponse(responseCode = "200", description = "Reclaiming was started"),
              @ApiResponse(responseCode = "503", description = "Unable to reclaim the license")})
      Response licenseReclaimPost(@Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;

      /**
       * Activates the licence described by the ActivationInfo body; 400 when activation fails.
       */
      @POST
      @Consumes("application/json")
      @Produces("application/json")
      @Operation(summary = "Activate license", description = "Activates a license from the license server", security = {@SecurityRequirement(name = "BasicAuth"), @SecurityRequirement(name = "BearerAuth")}, tags = "license")
      @ApiResponses({@ApiResponse(responseCode = "200", description = "The license was activated"),
              @ApiResponse(responseCode = "400", description = "The license could not be activated")})
      Response licensePost(@Parameter(in = ParameterIn.DEFAULT, description = "") ActivationInfo activationInfo, @Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;

      /**
       * Releases the licence the server holds.
       */
      @DELETE
      @Produces("application/json")
      @Operation(summary = "Release license", description = "Releases the license the server holds", security = {@SecurityRequirement(name = "BasicAuth"), @SecurityRequirement(name = "BearerAuth")}, tags = "license")
      @ApiResponses({@ApiResponse(responseCode = "200", description = "The license was released")})
      Response licenseDelete(@Context SecurityContext securityContext, @Context HttpServletRequest request)
      throws NotFoundException;
}
