/*
 * Runs authentication and then a role check on every request to a resource bound by AllowedUsers.
 * The filter first delegates to AuthenticationFilter, then reads the resulting principal's login.
 * It collects the roles named on the matched resource method and class, preferring the method's
 * list. It then decides access from one of three sources: the user DAO in OIDC mode, the user DAO
 * when the published-APIs preview is on, or the VirtServerUsers singleton otherwise. A refusal
 * aborts the request with 403.
 */
package com.welvitro.virtserver.security.roles;

import com.google.inject.Inject;
import com.welvitro.virtserver.config.Preview;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.dao.UserDAO;
import com.welvitro.virtserver.db.model.UserEntry;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.security.authentication.AuthenticationFilter;

import jakarta.annotation.Priority;
import jakarta.ws.rs.Priorities;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Because AllowedUsers is a name-binding annotation, JAX-RS runs this filter only for resources
 * carrying it, in the AUTHORIZATION priority band.
 */
@AllowedUsers
@Provider
@Priority(Priorities.AUTHORIZATION)
public class AuthorizationFilter implements ContainerRequestFilter {

    /**
     * A provider is used so the ResourceInfo of the current request is resolved on each call, not
     * once at construction.
     */
    private final com.google.inject.Provider<ResourceInfo> resourceInfoProvider;
    private final UserDAO userDAO;
    private final VirtServerConfigurationContainer configurationContainer;
    private final AuthenticationFilter authenticationFilter;

    @Inject
    AuthorizationFilter(com.google.inject.Provider<ResourceInfo> resourceInfoProvider, UserDAO userDAO, VirtServerConfigurationContainer configurationContainer, AuthenticationFilter authenticationFilter) {
        this.resourceInfoProvider = resourceInfoProvider;
        this.userDAO = userDAO;
        this.configurationContainer = configurationContainer;
        this.authenticationFilter = authenticationFilter;
    }

    /**
     * Yields an empty list when the element is null or unannotated, and also when it carries
     * AllowedUsers with no roles. Callers therefore cannot tell "no annotation" from "annotation
     * with empty value". Otherwise the result is a fixed-size view over the annotation's array.
     */
    private List<Role> extractRoles(AnnotatedElement annotatedElement) {
        if (annotatedElement == null) {
            return new ArrayList<>();
        } else {
            AllowedUsers allowedUsers = annotatedElement.getAnnotation(AllowedUsers.class);
            if (allowedUsers == null) {
                return new ArrayList<>();
            } else {
                Role[] allowedRoles = allowedUsers.value();
                return Arrays.asList(allowedRoles);
            }
        }
    }

    /**
     * Returns true when the login holds at least one allowed role, or when no roles are required.
     */
    private boolean verifyPermissions(String login, List<Role> allowedRoles) {
        // In OIDC mode the allowed roles are ignored. Only stored users with OIDC_USER or ADMIN
        // pass, and an unknown login is refused.
        if(configurationContainer.isOidcEnabled()) {
            Optional<UserEntry> userEntry = userDAO.findUserByLogin(login);
            if (userEntry.isPresent()) {
                List<Role> userRoles = userEntry.get().getRoles();

                return userRoles.contains(Role.OIDC_USER) || userRoles.contains(Role.ADMIN);
            }
            return false;
        }

        // An empty list, for example a bare @AllowedUsers with no method-level roles, lets any
        // authenticated user through.
        if (allowedRoles.isEmpty()) {
            return true;
        } else {
            List<Role> userRoles;
            // With the published-APIs preview on, roles come from the database and a login missing
            // there is refused. Otherwise they come from the in-memory VirtServerUsers registry.
            if(Preview.isEnabled(Preview.PUBLISHED_APIS)) {
                Optional<UserEntry> userEntry = userDAO.findUserByLogin(login);
                if (userEntry.isPresent()) {
                    userRoles = userEntry.get().getRoles();
                } else {
                    return false;
                }
            } else {
                userRoles = VirtServerUsers.getInstance().getUserRoles(login);
            }
            for (Role userRole : userRoles) {
                if (allowedRoles.contains(userRole)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // Authentication must run first so the security context holds the principal read below.
        authenticationFilter.filter(requestContext);

        Principal userPrincipal = requestContext.getSecurityContext().getUserPrincipal();
        // A missing principal ends this filter without a 403. Any rejection is left to what the
        // authentication step already set on the request.
        if (userPrincipal == null) {
            return;
        }
        String userLogin = userPrincipal.getName();

        ResourceInfo resourceInfo = resourceInfoProvider.get();
        Class<?> resourceClass = resourceInfo.getResourceClass();
        List<Role> classRoles = extractRoles(resourceClass);
        Method resourceMethod = resourceInfo.getResourceMethod();
        List<Role> methodRoles = extractRoles(resourceMethod);
        // method-level roles take precedence over class-level roles
        List<Role> targetPermissions = methodRoles.isEmpty() ? classRoles : methodRoles;

        // On failure the request is aborted with 403 Forbidden and an empty body, so the resource
        // method never runs.
        if (!verifyPermissions(userLogin, targetPermissions)) {
            requestContext.abortWith(Response.status(Response.Status.FORBIDDEN).build());
        }
    }
}
