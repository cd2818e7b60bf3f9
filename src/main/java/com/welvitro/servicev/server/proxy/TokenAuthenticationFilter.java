/*
 * Adds the token stored in application settings for the constructor's host to the Authorization
 * header of each outgoing JAX-RS client request. Requests to login or version-info paths pass
 * unchanged. With no stored token, the request is aborted locally with a 401 JSON response holding
 * a token-error value, so it never reaches the server.
 */
package com.welvitro.servicev.server.proxy;

import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse;

import java.io.IOException;

import jakarta.ws.rs.client.ClientRequestContext;
import jakarta.ws.rs.client.ClientRequestFilter;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

public class TokenAuthenticationFilter implements ClientRequestFilter {

    private static final String LOGIN_PATH = "login";
    private static final String GET_VERSION_PATH = "/info/about";
    private static final String AUTHENTICATION_HEADER = "Authorization";

    private final String host;

    TokenAuthenticationFilter(String host) {
        this.host = host;
    }

    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {

        // Matching is by substring, so any path containing "login" anywhere also skips the header.
        if(requestContext.getUri().getPath().contains(LOGIN_PATH) ||
                requestContext.getUri().getPath().contains(GET_VERSION_PATH)) {
            return;
        }

        // The key varies only by host string, so each server host keeps a separate token.
        String tokenKey = "VirtServerToken@" + host;
        String token = ApplicationEnvironment.getSettings().getString(tokenKey, null);
        if(token != null) {
            requestContext.getHeaders().add(AUTHENTICATION_HEADER, token);
        } else {
            requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                    .type(MediaType.APPLICATION_JSON_TYPE)
                    .entity(SvpProxyResponse.Response.TOKEN_ERROR)
                    .build());
        }
    }
}
