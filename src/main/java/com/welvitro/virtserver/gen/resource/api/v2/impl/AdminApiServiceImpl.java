/*
 * Answers the server shutdown request with an HTTP 200 response whose entity is an
 * ApiResponseMessage made from the code 4 and the text "magic!"; neither the security context nor
 * the servlet request is read, so every call gets the same reply.
 */
package com.welvitro.virtserver.gen.resource.api.v2.impl;

import com.welvitro.virtserver.gen.resource.api.v2.AdminApiService;
import com.welvitro.virtserver.gen.resource.api.v2.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class AdminApiServiceImpl extends AdminApiService {
    @Override
    public Response serverShutdown(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
