/*
 * Contract behind the password resource: three abstract operations mirroring its endpoints. Each
 * receives the deserialized request body plus the caller's SecurityContext, returns the complete
 * Response, and may throw NotFoundException.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.model.v3.ChangePasswordInfo;
import com.welvitro.virtserver.gen.resource.model.v3.Credentials;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class PasswordApiService {
    public abstract Response editPassword(ChangePasswordInfo credentials,SecurityContext securityContext) throws NotFoundException;
    public abstract Response unlockUser(Credentials credentials,SecurityContext securityContext) throws NotFoundException;
    public abstract Response updatePassword(Credentials credentials,SecurityContext securityContext) throws NotFoundException;
}
