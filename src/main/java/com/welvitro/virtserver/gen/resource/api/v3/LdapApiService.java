/*
 * Declares the contract the LDAP resource delegates to, with one abstract method per endpoint.
 * Each method receives only the caller's SecurityContext, returns the complete HTTP Response, and
 * may let NotFoundException propagate back through the resource.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

public abstract class LdapApiService {
    public abstract Response checkLdapCredentials(SecurityContext securityContext) throws NotFoundException;
    public abstract Response getLdapSettings(SecurityContext securityContext) throws NotFoundException;
    public abstract Response isLdapEnable(SecurityContext securityContext) throws NotFoundException;
    public abstract Response setLdapSettings(SecurityContext securityContext) throws NotFoundException;
}
