package com.welvitro.virtserver.gen.resource.api.v3;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Implementations build the whole response. The resource passes it back untouched.
 */
public abstract class AdminApiService {
    public abstract Response serverShutdown(SecurityContext securityContext) throws NotFoundException;
}
