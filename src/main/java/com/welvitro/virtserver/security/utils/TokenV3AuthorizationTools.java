/*
 * Checks the tokens a client presents. Bearer tokens are delegated to the OIDC token cache. Legacy
 * tokens are checked by recovering the login from the token, resolving the user, looking up the
 * stored token for that user and client, and comparing it. Both user lookup and error style depend
 * on the published-APIs preview flag.
 */
package com.welvitro.virtserver.security.utils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.virtserver.config.Preview;
import com.welvitro.virtserver.db.tokens.TokenClient;
import com.welvitro.virtserver.db.tokens.TokenEntry;
import com.welvitro.virtserver.db.tokens.TokenInformationFactory;
import com.welvitro.virtserver.db.tokens.Tokens;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.gen.resource.published.model.User;
import com.welvitro.virtserver.security.authentication.OIDCTokenCache;
import com.welvitro.virtserver.security.exceptions.ExpiredTokenException;
import com.welvitro.virtserver.security.exceptions.InactiveTokenException;
import com.welvitro.virtserver.service.UsersRepository;

import jakarta.ws.rs.ClientErrorException;
import jakarta.ws.rs.core.Response;

import org.jetbrains.annotations.NotNull;

/**
 * One shared instance per injector; it holds only injected collaborators.
 */
@Singleton
public class TokenV3AuthorizationTools {

    private final OIDCTokenCache oidcTokenCache;
    private final Tokens tokens;
    private final TokenInformationFactory tokenInformationFactory;
    private final UsersRepository usersRepository;

    @Inject
    public TokenV3AuthorizationTools(OIDCTokenCache oidcTokenCache,
                                     Tokens tokens,
                                     TokenInformationFactory tokenInformationFactory,
                                     UsersRepository usersRepository) {
        this.oidcTokenCache = oidcTokenCache;
        this.tokens = tokens;
        this.tokenInformationFactory = tokenInformationFactory;
        this.usersRepository = usersRepository;
    }

    public boolean verifyBearerToken(String token) {
        return oidcTokenCache.verifyToken(token);
    }

    /**
     * The status codes are results, not thrown errors, except for an inactive token, which throws.
     * Under the preview that throw is a 401 ClientErrorException; otherwise it is
     * InactiveTokenException.
     */
    public Response.Status verifyLegacyToken(TokenClient client, String token) throws ExpiredTokenException, InactiveTokenException {
        TokenEntry tokenEntry;

        if (Preview.isEnabled(Preview.PUBLISHED_APIS)) {
            // Under the preview an unknown login means 401. The registry branch below instead
            // treats its -1 "not found" id as 500.
            String login = tokenInformationFactory.getTokenInformation(token).getLogin();
            User user = usersRepository.getUser(login);
            if (user == null) {
                return Response.Status.UNAUTHORIZED;
            }
            tokenEntry = tokens.find(user.getUserId(), client);
        } else {
            String login = tokenInformationFactory.getTokenInformation(token).getLogin();
            long userId = VirtServerUsers.getInstance().findUserId(login);

            if (userId == -1) {
                return Response.Status.INTERNAL_SERVER_ERROR;
            }
            tokenEntry = tokens.find(userId, client);
        }

        // No stored token for this user and client pairing is an authentication failure.
        if (tokenEntry == null) {
            return Response.Status.UNAUTHORIZED;
        }

        // Activity is checked before the comparison, so an inactive entry fails even when the
        // supplied token matches it.
        if (!tokenEntry.isActive()) {
            if (Preview.isEnabled(Preview.PUBLISHED_APIS)) {
                throw createInvalidTokenException();
            }
            throw new InactiveTokenException();
        }

        // Only an exact, case-sensitive match with the stored token yields OK.
        if (token.equals(tokenEntry.getToken())) {
            return Response.Status.OK;
        }

        return Response.Status.UNAUTHORIZED;
    }

    @NotNull
    private ClientErrorException createInvalidTokenException() {
        return new ClientErrorException("Token authentication failed. The supplied token is not valid", Response.Status.UNAUTHORIZED);
    }

}
