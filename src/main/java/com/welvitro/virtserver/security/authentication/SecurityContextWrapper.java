/*
 * Wraps an existing JAX-RS security context so that its user principal reports the given login.
 * The role check, the secure flag and the authentication scheme are all delegated to the wrapped
 * context unchanged.
 */
package com.welvitro.virtserver.security.authentication;

import jakarta.ws.rs.core.SecurityContext;

import java.security.Principal;

public class SecurityContextWrapper implements SecurityContext {

    private SecurityContext originalSecurityContext;
    private String login;

    private Principal principal;

    public SecurityContextWrapper(SecurityContext originalSecurityContext, String login) {
        this.originalSecurityContext = originalSecurityContext;
        this.login = login;
    }

    private Principal getPrincipal(){
        // Created on the first call and cached, so later calls return the same principal, whose
        // name is the login passed to the constructor.
        if (principal == null){
            principal = new Principal() {
                @Override
                public String getName() {
                    return login;
                }
            };
        }

        return principal;
    }

    @Override
    public Principal getUserPrincipal() {
        return getPrincipal();
    }

    @Override
    public boolean isUserInRole(String role) {
        return originalSecurityContext.isUserInRole(role);
    }

    @Override
    public boolean isSecure() {
        return originalSecurityContext.isSecure();
    }

    @Override
    public String getAuthenticationScheme() {
        return originalSecurityContext.getAuthenticationScheme();
    }
}
