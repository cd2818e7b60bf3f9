package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.DiagnosticsApiService;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Default delegate of DiagnosticsApi. The diagnostics zip is built by the diagnostics resource, so
 * a call that reaches this class is answered 501 Not Implemented.
 */
public class DiagnosticsApiServiceImpl extends DiagnosticsApiService {
    @Override
    public Response getDiagnostics(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.status(Response.Status.NOT_IMPLEMENTED)
                .entity(new ApiResponseMessage(ApiResponseMessage.ERROR, "Not implemented"))
                .build();
    }
}
