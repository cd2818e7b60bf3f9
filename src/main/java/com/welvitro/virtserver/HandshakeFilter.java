/*
 * Admits a request only when its "token" and "client" parameters name a token that passes
 * verification, and otherwise answers 401 Unauthorized. validateSocketToken turns the client
 * string into a TokenClient, asks the factory whether the token is valid, looks up its information
 * and then branches on its type: legacy tokens are verified together with the client, and bearer
 * tokens are verified on their own. Expired and inactive token exceptions count as failure, so
 * callers see the same 401 for them as for a bad token. The filter holds only its two injected
 * collaborators, so one shared instance serves all requests.
 */
package com.welvitro.virtserver;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.virtserver.db.tokens.TokenClient;
import com.welvitro.virtserver.db.tokens.TokenInformationFactory;
import com.welvitro.virtserver.db.tokens.TokenType;
import com.welvitro.virtserver.security.ClientHeader;
import com.welvitro.virtserver.security.exceptions.ExpiredTokenException;
import com.welvitro.virtserver.security.exceptions.InactiveTokenException;
import com.welvitro.virtserver.security.utils.TokenInformation;
import com.welvitro.virtserver.security.utils.TokenV3AuthorizationTools;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

@Singleton
public class HandshakeFilter implements Filter {
    private final TokenV3AuthorizationTools tokenV3AuthorizationTools;
    private final TokenInformationFactory tokenInformationFactory;

    @Inject
    public HandshakeFilter(TokenV3AuthorizationTools tokenV3AuthorizationTools,
                           TokenInformationFactory tokenInformationFactory) {
        this.tokenV3AuthorizationTools = tokenV3AuthorizationTools;
        this.tokenInformationFactory = tokenInformationFactory;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        // Both values come from request parameters; a missing parameter arrives here as null and
        // is passed on to validation as it is.
        String token = request.getParameter("token");
        String client = request.getParameter("client");
        boolean success;
            try {
                success = validateSocketToken(token, client);
            } catch (ExpiredTokenException | InactiveTokenException e) {
                success = false;
            }

        if (success) {
            chain.doFilter(request, response);
        } else {
            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }

    /**
     * Returns true only when the token is valid, has token information, and is either a legacy
     * token whose verification returns OK or a bearer token that verifies; every other path
     * returns false.
     */
    public boolean validateSocketToken(String token, String client) throws ExpiredTokenException, InactiveTokenException {
        // The client string is parsed and converted before any token check, so this conversion
        // runs even for tokens that are rejected later.
        ClientHeader clientHeader = ClientHeader.from(client);
        TokenClient tokenClient = ClientHeader.convert(clientHeader);
        if (!tokenInformationFactory.isValid(token)) {
            return false;
        }

        // A token can pass the validity check and still have no information, and that case is
        // rejected here.
        TokenInformation tokenInformation = tokenInformationFactory.getTokenInformation(token);
        if (tokenInformation == null) {
            return false;
        }

        if (tokenInformation.getTokenType() == TokenType.LEGACY_TOKEN){
            // Legacy tokens are tied to the client: any status other than OK rejects the request,
            // so the same token sent with a different client value may fail.
            if(tokenV3AuthorizationTools.verifyLegacyToken(tokenClient, token) == Response.Status.OK){
                return true;
            }
            return false;
        } else if (tokenInformation.getTokenType() == TokenType.BEARER_TOKEN){
            // Bearer tokens are verified without the client value.
            return tokenV3AuthorizationTools.verifyBearerToken(token);
        }
        // Token types other than legacy and bearer are always rejected.
        return false;
    }

    @Override
    public void destroy() {
    }
}
