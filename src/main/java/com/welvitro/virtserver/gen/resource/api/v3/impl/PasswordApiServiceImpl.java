/*
 * Implements PasswordApiService by wrapping an ApiResponseMessage with code 4 and a constant text
 * in a 200 Response for each of the three calls. Arguments are not read, so a null body or
 * mismatched passwords get the same reply.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v3.PasswordApiService;
import com.welvitro.virtserver.gen.resource.model.v3.ChangePasswordInfo;
import com.welvitro.virtserver.gen.resource.model.v3.Credentials;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Every call returns 200 with a fixed message, and no credential is compared or stored.
 */
public class PasswordApiServiceImpl extends PasswordApiService {
    /**
     * The parameter is named changePasswordInfo here but credentials in the abstract method. Java
     * matches overrides by parameter types only, so the rename has no effect.
     */
    @Override
    public Response editPassword(ChangePasswordInfo changePasswordInfo, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response unlockUser(Credentials credentials, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response updatePassword(Credentials credentials, SecurityContext securityContext) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
