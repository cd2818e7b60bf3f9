/*
 * Serves the license query declared by LicenseApiService with one stateless call that does not
 * read the SecurityContext.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.LicenseApiService;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * getLicenseInfo returns a 200 response whose body is always ApiResponseMessage(4, "magic!").
 */
public class LicenseApiServiceImpl extends LicenseApiService {
    /**
     * Response.ok() sets status 200, and a new message object is built on each call, so no two
     * responses share an entity.
     */
    @Override
    public Response getLicenseInfo(SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
