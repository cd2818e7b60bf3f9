/*
 * Contract for PasswordApi: implementations receive the deserialized Credentials and decide which
 * user to unlock and what Response to return.
 */
package com.welvitro.virtserver.gen.resource.api.v2;

import com.welvitro.virtserver.gen.resource.model.v2.Credentials;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class PasswordApiService {
    public abstract Response unlockUser(Credentials user, SecurityContext securityContext, HttpServletRequest request) throws NotFoundException;
}
