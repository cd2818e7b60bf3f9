/*
 * Answers the activity-log request with a 200 OK response holding a new ApiResponseMessage with
 * code 4, whatever the caller's SecurityContext.
 */
package com.welvitro.virtserver.gen.resource.api.impl;

import com.welvitro.virtserver.gen.resource.api.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.InfoApiService;
import com.welvitro.virtserver.gen.resource.api.NotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public class InfoApiServiceImpl extends InfoApiService {
    @Override
    public Response getActivityLog(SecurityContext securityContext)
    throws NotFoundException {
        // No log is read; the entity is the same fixed message on every call.
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
