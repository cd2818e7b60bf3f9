package com.welvitro.virtserver.gen.resource.api.v3;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Gets only the security context. No parameters are parsed for it.
 */
public abstract class AnalyticsApiService {
    public abstract Response getAnalyticsInfo(SecurityContext securityContext) throws NotFoundException;
}
