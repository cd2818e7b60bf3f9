/*
 * Checks OIDC access tokens against the configured issuer and audience with the Okta JWT verifier.
 * Both public methods build the verifier from configuration on first use, strip an optional
 * "Bearer " prefix and decode the token. verifyToken turns a verification failure into false,
 * while verifyTokenAndReturnJWT returns the decoded token and rethrows the failure after logging
 * it.
 */
package com.welvitro.virtserver.security.authentication;

import com.google.inject.Inject;
import com.okta.jwt.AccessTokenVerifier;
import com.okta.jwt.Jwt;
import com.okta.jwt.JwtVerificationException;
import com.okta.jwt.JwtVerifiers;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OIDCTokenValidator {
    private static final Logger log = LoggerFactory.getLogger(OIDCTokenValidator.class);
    /**
     * Built once by initJwtVerifier and then reused, so the issuer and audience are read from
     * configuration only on the first verification.
     */
    private AccessTokenVerifier jwtVerifier;

    @NotNull
    private final VirtServerConfigurationContainer configuration;

    @Inject
    public OIDCTokenValidator(@NotNull VirtServerConfigurationContainer configuration) {
        this.configuration = configuration;
    }

    public boolean verifyToken(String bearerToken) {
        initJwtVerifier();
        try {
            jwtVerifier.decode(removeBearerPrefix(bearerToken));
            return true;
        } catch (JwtVerificationException e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    @NotNull
    private static String removeBearerPrefix(String token) {
        // When the token starts with "Bearer ", every occurrence of that text is removed before
        // trimming, so "Bearer  abc " becomes "abc"; a token without the prefix is only trimmed.
        return (token.startsWith("Bearer ") ? token.replace("Bearer ", "") : token).trim();
    }

    public Jwt verifyTokenAndReturnJWT(String bearerToken) throws JwtVerificationException {
        initJwtVerifier();
        try {
            return jwtVerifier.decode(removeBearerPrefix(bearerToken));
        } catch (JwtVerificationException e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    private void initJwtVerifier() {
        if (this.jwtVerifier == null) {
            this.jwtVerifier = JwtVerifiers.accessTokenVerifierBuilder()
                    .setIssuer(this.configuration.getOidcProviderUrl())
                    .setAudience(this.configuration.getOidcAuthorizationServerAudience()).build();
        }
    }
}
