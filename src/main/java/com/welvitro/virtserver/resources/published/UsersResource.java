/*
 * Maps the /api/users endpoints onto UsersService without adding logic of its own. All endpoints
 * require authentication. Adding, deleting and listing users also require the admin role, while
 * reading or updating a single user does not; those calls, like delete, pass the caller's security
 * context to the service.
 */
package com.welvitro.virtserver.resources.published;

import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.gen.resource.published.api.UsersApiService;
import com.welvitro.virtserver.gen.resource.published.model.User;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;
import com.welvitro.virtserver.service.UsersService;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/api/users")
public class UsersResource implements UsersApiService {

  private final UsersService usersService;

  @Inject
  public UsersResource(UsersService usersService) {
    this.usersService = usersService;
  }

  @RequiresAuthentication
  @AllowedUsers(Role.ADMIN)
  @Override
  public Response addUser(User user, SecurityContext securityContext, HttpServletRequest httpServletRequest) {
    return usersService.addUser(user);
  }

  @RequiresAuthentication
  @AllowedUsers(Role.ADMIN)
  @Override
  public Response deleteUser(String userName, SecurityContext securityContext, HttpServletRequest httpServletRequest) {
    return usersService.deleteUser(userName, securityContext);
  }

  /**
   * No admin role is required here; the security context is forwarded, so UsersService gets the
   * caller's identity along with the requested user name.
   */
  @RequiresAuthentication
  @Override
  public Response getUser(String userName, SecurityContext securityContext, HttpServletRequest httpServletRequest) {
    return usersService.getUser(userName, securityContext);
  }

  @RequiresAuthentication
  @AllowedUsers(Role.ADMIN)
  @Override
  public Response getUsers(SecurityContext securityContext, HttpServletRequest httpServletRequest) {
    return usersService.getUsers();
  }

  /**
   *
   * Updates a user.
   *
   * @param userName Login of the user to be updated.
   *
   * {@inheritDoc}
   */
  @RequiresAuthentication
  @Override
  public Response updateUser(String userName, User user, SecurityContext securityContext, HttpServletRequest httpServletRequest) {
    // As with getUser, any check beyond authentication is left to UsersService, which receives the
    // caller's security context.
    return usersService.updateUser(userName, user, securityContext);
  }
}
