/*
 * Abstract contract that InfoApi calls for the activity log; the implementation supplied by
 * InfoApiServiceFactory produces the Response.
 */
package com.welvitro.virtserver.gen.resource.api.v1;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class InfoApiService {
    public abstract Response getActivityLog( SecurityContext securityContext, HttpServletRequest httpServletRequest)
    throws NotFoundException;
}
