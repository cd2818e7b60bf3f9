/*
 * Replies to an unlock request with HTTP 200 and ApiResponseMessage(4, "magic!"); the Credentials
 * are not read, so null or wrong credentials get the same answer as any others.
 */
package com.welvitro.virtserver.gen.resource.api.v2.impl;

import com.welvitro.virtserver.gen.resource.api.v2.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v2.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v2.PasswordApiService;
import com.welvitro.virtserver.gen.resource.model.v2.Credentials;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public class PasswordApiServiceImpl extends PasswordApiService {
    @Override
    public Response unlockUser(Credentials credentials, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
