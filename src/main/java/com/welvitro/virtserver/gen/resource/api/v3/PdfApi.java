/*
 * Offers two POST endpoints under /pdf that take a JSON request body and answer with
 * application/pdf: /audit receives PdfAuditData and /summary receives PdfSummaryData. Each
 * forwards the body and the caller's SecurityContext to a PdfApiService from PdfApiServiceFactory
 * and returns its Response unchanged. Producing the PDF bytes and setting headers is therefore the
 * service's job.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.api.v3.factories.PdfApiServiceFactory;
import com.welvitro.virtserver.gen.resource.model.v3.PdfAuditData;
import com.welvitro.virtserver.gen.resource.model.v3.PdfSummaryData;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import java.io.File;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/pdf")
@Api(description = "the pdf API")
public class PdfApi  {

  /**
   * Obtained once per resource instance and used by both endpoints.
   */
  private final PdfApiService delegate = PdfApiServiceFactory.getPdfApi();

    @POST
    @Path("/audit")
    @Consumes({ "application/json" })
    @Produces({ "application/pdf" })
    @ApiOperation(value = "", notes = "Creates a PDF of an audit log", response = File.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "A PDF file containing audit log details.", response = File.class) })
    public Response createAuditPDF(@ApiParam(value = "Request body.", required = true ) PdfAuditData pdfData, @Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        // pdfData has already been bound from the JSON entity by a JSON message body reader before
        // this call.
        return delegate.createAuditPDF(pdfData, securityContext);
    }

    @POST
    @Path("/summary")
    @Consumes({ "application/json" })
    @Produces({ "application/pdf" })
    @ApiOperation(value = "", notes = "Creates a PDF of the VirtServer summary page", response = File.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "A PDF file containing a summary of deployed virts.", response = File.class) })
    public Response createSummaryPDF(@ApiParam(value = "Request body.", required = true ) PdfSummaryData pdfData, @Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        // Mirrors createAuditPDF, differing only in the body type and the service method called.
        return delegate.createSummaryPDF(pdfData, securityContext);
    }
}
