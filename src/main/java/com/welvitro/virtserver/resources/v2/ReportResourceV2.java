/*
 * Produces audit and summary PDF reports under /api/v1.2/pdf using the injected
 * PdfReportGenerator. Each endpoint wraps its generatePdf call in a ReportCreator lambda and
 * passes it to createPdfReport. That method runs the lambda, returns the resulting File as a 200
 * entity, and turns any exception into an error response via SvpServerResponse.
 */
package com.welvitro.virtserver.resources.v2;

import com.google.inject.Inject;
import com.lowagie.text.DocumentException;
import com.welvitro.readyapi.license.server.LicenseCheck;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v2.PdfApi;
import com.welvitro.virtserver.gen.resource.model.v2.PdfAuditData;
import com.welvitro.virtserver.gen.resource.model.v2.PdfSummaryData;
import com.welvitro.virtserver.pdf.PdfReportGenerator;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

@Path("/api/v1.2/pdf")
public class ReportResourceV2 extends PdfApi {

    private final PdfReportGenerator reportGenerator;

    @Inject
    public ReportResourceV2(PdfReportGenerator reportGenerator) {
        this.reportGenerator = reportGenerator;
    }

    @RequiresAuthentication
    @AllowedUsers
    @Override
    public Response createAuditPDF(PdfAuditData pdfAuditData, SecurityContext securityContext, HttpServletRequest httpRequest) throws NotFoundException {
        return createPdfReport(() -> reportGenerator.generatePdf(pdfAuditData));
    }

    /**
     * Only the summary report carries a LicenseCheck; the audit report above has none.
     */
    @RequiresAuthentication
    @AllowedUsers
    @LicenseCheck(allowGracePeriod = true)
    @Override
    public Response createSummaryPDF(PdfSummaryData pdfSummaryData, SecurityContext securityContext, HttpServletRequest httpRequest) throws NotFoundException {
        return createPdfReport(() -> reportGenerator.generatePdf(pdfSummaryData));
    }

    private Response createPdfReport(ReportCreator reportCreator) {
        try {
            File outputFile = reportCreator.createReport();
            // The File itself becomes the entity, so the JAX-RS runtime writes its contents; this
            // code does not delete the file afterwards.
            return Response.ok(outputFile).build();
        } catch (Exception e) {
            return SvpServerResponse.respond(e);
        }
    }

    /**
     * A Supplier-like interface whose single method declares the checked IO, XML parser,
     * transformer and PDF document exceptions, so the lambdas can call generatePdf without their
     * own try blocks.
     */
    private interface ReportCreator {
        File createReport() throws IOException, ParserConfigurationException, TransformerException, DocumentException;
    }

}
