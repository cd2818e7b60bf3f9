/*
 * Handles the audit and summary PDF requests of PdfApiService. Neither method generates a document
 * or reads the caller's SecurityContext.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v3.PdfApiService;
import com.welvitro.virtserver.gen.resource.model.v3.PdfAuditData;
import com.welvitro.virtserver.gen.resource.model.v3.PdfSummaryData;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Both calls reply 200 with an ApiResponseMessage entity. The audit and summary data are not read,
 * so null input is accepted.
 */
public class PdfApiServiceImpl extends PdfApiService {
    /**
     * The entity is the ApiResponseMessage object rather than PDF content, and it is the same for
     * every pdfAuditData value.
     */
    @Override
    public Response createAuditPDF(PdfAuditData pdfAuditData, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * pdfSummaryData is not validated, so empty or partial summary data also gets 200.
     */
    @Override
    public Response createSummaryPDF(PdfSummaryData pdfSummaryData, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
