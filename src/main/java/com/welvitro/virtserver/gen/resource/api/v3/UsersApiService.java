/*
 * Declares the contract that UsersApi forwards to, with one abstract method per endpoint. Each
 * method takes the request data plus the SecurityContext and HttpServletRequest and returns the
 * finished JAX-RS Response.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import com.welvitro.virtserver.gen.resource.model.v3.LoginRequest;
import com.welvitro.virtserver.gen.resource.model.v3.UserInfo;
import com.welvitro.virtserver.gen.resource.model.v3.UserProfileInformation;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * UsersApiServiceImpl, created by UsersApiServiceFactory, is the subtype that implements these
 * methods. Adding an endpoint means adding a method here, in that implementation and in UsersApi.
 */
public abstract class UsersApiService {
      public abstract Response addUser(UserInfo body,SecurityContext securityContext,HttpServletRequest request)
      throws NotFoundException;
      public abstract Response deleteUser(@NotNull String login,SecurityContext securityContext,HttpServletRequest request)
      throws NotFoundException;
      public abstract Response editProfile(UserProfileInformation body,SecurityContext securityContext,HttpServletRequest request)
      throws NotFoundException;
      public abstract Response editUser(UserInfo body,SecurityContext securityContext,HttpServletRequest request)
      throws NotFoundException;
      public abstract Response getSelfInformation(SecurityContext securityContext,HttpServletRequest request)
      throws NotFoundException;
      public abstract Response getUsersList(SecurityContext securityContext,HttpServletRequest request)
      throws NotFoundException;
      public abstract Response login(LoginRequest body,SecurityContext securityContext,HttpServletRequest request)
      throws NotFoundException;
      public abstract Response logout(SecurityContext securityContext,HttpServletRequest request)
      throws NotFoundException;
}
