/*
 * Abstract handler the analytics resource delegates to; its getAnalyticsInfo result becomes the
 * HTTP response without further changes.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class AnalyticsApiService {
    public abstract Response getAnalyticsInfo(SecurityContext securityContext,HttpServletRequest request) throws NotFoundException;
}
