/*
 * Abstract contract for PDF generation. Each method gets the deserialized request body and the
 * caller's SecurityContext and must return a Response carrying the PDF.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.model.v3.PdfAuditData;
import com.welvitro.virtserver.gen.resource.model.v3.PdfSummaryData;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class PdfApiService {
    public abstract Response createAuditPDF(PdfAuditData pdfData,SecurityContext securityContext) throws NotFoundException;
    public abstract Response createSummaryPDF(PdfSummaryData pdfData,SecurityContext securityContext) throws NotFoundException;
}
