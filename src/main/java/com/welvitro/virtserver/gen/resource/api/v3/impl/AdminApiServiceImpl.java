/*
 * Implements the admin service's serverShutdown hook by returning a fixed HTTP reply built from an
 * ApiResponseMessage.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.AdminApiService;
import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class AdminApiServiceImpl extends AdminApiService {
    @Override
    public Response serverShutdown(SecurityContext securityContext) throws NotFoundException {
        // Answers 200 OK with code 4 and constant text for any security context, so
        // NotFoundException is never thrown here.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
