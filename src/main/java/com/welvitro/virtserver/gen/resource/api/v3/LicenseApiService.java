/*
 * Abstract contract for the license endpoint: given the caller's SecurityContext, produce the full
 * Response.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class LicenseApiService {
    public abstract Response getLicenseInfo(SecurityContext securityContext) throws NotFoundException;
}
