/*
 * Builds PDF documents on request under /pdf: an audit-log PDF and a summary PDF, each from a JSON
 * body mapped to its own model type. Both endpoints forward the body, SecurityContext and request
 * unchanged to a PdfApiService from PdfApiServiceFactory, which renders the file and returns it in
 * the Response.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.api.v2.factories.PdfApiServiceFactory;
import com.welvitro.virtserver.gen.resource.model.v2.PdfAuditData;
import com.welvitro.virtserver.gen.resource.model.v2.PdfSummaryData;

import io.swagger.annotations.ApiParam;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.File;

@Path("/pdf")
@io.swagger.annotations.Api(description = "the pdf API")
public class PdfApi  {
   private final PdfApiService delegate = PdfApiServiceFactory.getPdfApi();

    /**
     * Requires a JSON body (415 otherwise) and a client that accepts application/pdf (406
     * otherwise); the JAX-RS runtime makes both checks before the method is entered. The parameter
     * reuses its type's name, so in expressions inside this method PdfAuditData refers to the
     * variable.
     */
    @POST
    @Path("/audit")
    @Consumes({ "application/json" })
    @Produces({ "application/pdf" })
    @io.swagger.annotations.ApiOperation(value = "", notes = "Creates a PDF of an audit log", response = File.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "A PDF file containing audit log details.", response = File.class) })
    public Response createAuditPDF(@ApiParam(value = "Request body." ,required=true) PdfAuditData PdfAuditData
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.createAuditPDF(PdfAuditData, securityContext, request);
    }
    /**
     * Follows the same content rules as createAuditPDF; the summary body is passed on as it is.
     */
    @POST
    @Path("/summary")
    @Consumes({ "application/json" })
    @Produces({ "application/pdf" })
    @io.swagger.annotations.ApiOperation(value = "", notes = "Creates a PDF of the VirtServer summary page", response = File.class, authorizations = {
        @io.swagger.annotations.Authorization(value = "basicAuth")
    }, tags={  })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "A PDF file containing a summary of deployed virts.", response = File.class) })
    public Response createSummaryPDF(@ApiParam(value = "Request body." ,required=true) PdfSummaryData PdfSummaryData
,@Context SecurityContext securityContext, @Context HttpServletRequest request)
    throws NotFoundException {
        return delegate.createSummaryPDF(PdfSummaryData, securityContext, request);
    }
}
