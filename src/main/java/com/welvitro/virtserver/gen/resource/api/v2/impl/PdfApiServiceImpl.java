/*
 * Both PDF requests return HTTP 200 with ApiResponseMessage(4, "magic!") as the entity; the
 * PdfAuditData and PdfSummaryData bodies are not read.
 */
package com.welvitro.virtserver.gen.resource.api.v2.impl;

import com.welvitro.virtserver.gen.resource.api.v2.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v2.PdfApiService;
import com.welvitro.virtserver.gen.resource.model.v2.PdfAuditData;
import com.welvitro.virtserver.gen.resource.model.v2.PdfSummaryData;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class PdfApiServiceImpl extends PdfApiService {
    /**
     * Null pdfAuditData is accepted, since it is never dereferenced.
     */
    @Override
    public Response createAuditPDF(PdfAuditData pdfAuditData,SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    /**
     * Gives the same fixed reply as createAuditPDF for any summary input, null included.
     */
    @Override
    public Response createSummaryPDF(PdfSummaryData pdfSummaryData,SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
