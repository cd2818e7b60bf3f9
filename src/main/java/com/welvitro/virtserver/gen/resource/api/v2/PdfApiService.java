/*
 * Contract that PdfApi delegates to, with one abstract method per PDF type. Each implementation
 * receives the deserialized request model and produces the PDF and the Response that carries it.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.model.v2.PdfAuditData;
import com.welvitro.virtserver.gen.resource.model.v2.PdfSummaryData;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class PdfApiService {
    public abstract Response createAuditPDF(PdfAuditData PdfAuditData, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
    public abstract Response createSummaryPDF(PdfSummaryData PdfSummaryData, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
}
