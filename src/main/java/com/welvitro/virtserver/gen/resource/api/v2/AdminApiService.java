/*
 * Abstract contract for the shutdown handler; AdminApi forwards its two arguments to
 * serverShutdown and returns the resulting Response as is.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class AdminApiService {
    public abstract Response serverShutdown(SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
}
