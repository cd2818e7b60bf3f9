/*
 * Every user operation answers the same way: an HTTP 200 response whose entity is an
 * ApiResponseMessage built from the code 4 and the text "magic!". The request body, security
 * context and servlet request are never read, so the same reply comes back whatever the input,
 * with no state kept between calls. Each method declares NotFoundException, but none of them
 * throws it.
 */
package com.welvitro.virtserver.gen.resource.api.v3.impl;

import com.welvitro.virtserver.gen.resource.api.v3.ApiResponseMessage;
import com.welvitro.virtserver.gen.resource.api.v3.NotFoundException;
import com.welvitro.virtserver.gen.resource.api.v3.UsersApiService;
import com.welvitro.virtserver.gen.resource.model.v3.LoginRequest;
import com.welvitro.virtserver.gen.resource.model.v3.UserInfo;
import com.welvitro.virtserver.gen.resource.model.v3.UserProfileInformation;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * Each override below ignores all three of its arguments and builds a fresh Response, so calls may
 * arrive in any order and from any thread without affecting one another.
 */
public class UsersApiServiceImpl extends UsersApiService {
    @Override
    public Response addUser(UserInfo userInfo, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response deleteUser(@NotNull String login, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response editProfile(UserProfileInformation userProfileInformation, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response editUser(UserInfo userInfo, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getSelfInformation(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response getUsersList(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response login(LoginRequest loginRequest, SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }

    @Override
    public Response logout(SecurityContext securityContext, HttpServletRequest httpServletRequest) throws NotFoundException {
        return Response.ok().entity(new ApiResponseMessage(4, "magic!")).build();
    }
}
