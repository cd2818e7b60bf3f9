package com.welvitro.ready.slm.tokens;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.welvitro.ready.slm.exceptions.TokenException;

/**
 * The authentication token the licence portal issues at login (a JWT). Its claims say whether it
 * is temporary access and whether the user may reset the password with it; the server checks it.
 */
public class AuthToken implements Token {

    private static final String TEMPORARY_CLAIM = "temporary";
    private static final String RESET_PASSWORD_CLAIM = "resetPasswordAllowed";

    private final String tokenString;
    private final DecodedJWT jwt;

    public AuthToken(String tokenString) throws TokenException {
        if (tokenString == null || tokenString.isBlank()) {
            throw new TokenException("The authentication token is empty.");
        }
        try {
            this.jwt = JWT.decode(tokenString.trim());
        } catch (JWTDecodeException e) {
            throw new TokenException("The authentication token cannot be read.", e);
        }
        this.tokenString = tokenString.trim();
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isTemporary() {
        return Boolean.TRUE.equals(jwt.getClaim(TEMPORARY_CLAIM).asBoolean());
    }

    public boolean isResetPasswordAllowed() {
        return Boolean.TRUE.equals(jwt.getClaim(RESET_PASSWORD_CLAIM).asBoolean());
    }

    @Override
    public String toString() {
        return tokenString;
    }
}
