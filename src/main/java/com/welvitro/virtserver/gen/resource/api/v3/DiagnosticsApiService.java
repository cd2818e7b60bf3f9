/*
 * Contract for building the diagnostics response: the implementation gets the security context and
 * request and returns the full Response.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class DiagnosticsApiService {
    public abstract Response getDiagnostics(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException;
}
