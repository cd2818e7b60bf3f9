/*
 * Logs out an OIDC user by passing the request's Authorization header to the shared token cache,
 * then mapping the cache's boolean answer to an HTTP status.
 */
package com.welvitro.virtserver.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.virtserver.security.authentication.OIDCTokenCache;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class OIDCLogoutService {

    private static final Logger log = LoggerFactory.getLogger(OIDCLogoutService.class);
    private final OIDCTokenCache oidcTokenCache;

    @Inject
    public OIDCLogoutService(OIDCTokenCache oidcTokenCache) {
        this.oidcTokenCache = oidcTokenCache;
    }

    public Response logout(HttpServletRequest httpServletRequest) {
        // The whole header value is passed as is, and it is null when the header is absent; a
        // false answer from the cache is logged and becomes 500.
        String accessToken = httpServletRequest.getHeader(HttpHeaders.AUTHORIZATION);
        if (oidcTokenCache.updateCacheOnLogout(accessToken)) {
            return Response.ok().build();
        } else {
            log.error("Failed clear cache on logout user");

            return Response.serverError().build();
        }
    }
}
