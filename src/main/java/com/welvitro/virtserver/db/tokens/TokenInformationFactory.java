/*
 * Recognises and decodes login tokens and issues new signed ones. Tokens that start with v3token-,
 * in any case, are JWTs signed with HS256 using the key from LoginTicketKeyProvider.
 * getTokenInformation verifies such a token and copies its login, creation time and client claims
 * into a TokenInformation; createLegacyToken writes the same claims and signs them. Tokens that
 * start with bearer are only tagged as bearer tokens and are not parsed. A missing key or a legacy
 * token that fails to parse yields null, except for expiry, which is raised as
 * ExpiredTokenException.
 */
package com.welvitro.virtserver.db.tokens;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.virtserver.security.LoginTicketKeyProvider;
import com.welvitro.virtserver.security.exceptions.ExpiredTokenException;
import com.welvitro.virtserver.security.utils.TokenInformation;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.Key;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenInformationFactory {
    private static final Logger log = LoggerFactory.getLogger(TokenInformationFactory.class);

    /**
     * These prefixes are compared against the lowercased token, so they must stay lowercase.
     */
    private static final String LEGACY_TOKEN_PREFIX = "v3token-";
    private static final String BEARER_TOKEN_PREFIX = "bearer";

    private static final String CLIENT = "client";
    private static final String LOGIN_NAME = "login";
    private static final String CREATED_DATE_NAME = "create-date";


    public boolean isValid(String token) {
        if (StringUtils.isNullOrEmpty(token)){
            return false;
        }

        // Only the prefix is checked here; for legacy tokens, the signature and expiry are checked
        // later by getTokenInformation.
        return token.toLowerCase().startsWith(BEARER_TOKEN_PREFIX) || token.toLowerCase().startsWith(LEGACY_TOKEN_PREFIX);
    }

    public TokenInformation getTokenInformation(String token) throws ExpiredTokenException {
        // The token must be non-null here: unlike isValid, this method calls toLowerCase on it
        // directly.
        if (token.toLowerCase().startsWith(LEGACY_TOKEN_PREFIX)) {
            String tokenContent = token.substring(LEGACY_TOKEN_PREFIX.length());
            Key securityKey = getKey();
            if (securityKey == null) {
                return null;
            }

            JwtParser jwtParser = Jwts.parser();
            jwtParser.setSigningKey(securityKey);
            Claims claims;
            try {
                // The signature and expiry are verified during parsing; expiry is rethrown
                // separately, so callers can tell it apart from other failures.
                claims = (Claims) jwtParser.parseClaimsJws(tokenContent).getBody();
            } catch (ExpiredJwtException expiredJwtException) {
                String message = expiredJwtException.getMessage();
                throw new ExpiredTokenException(message);
            } catch (Exception exception) {
                log.error(exception.getMessage());
                return null;
            }

            TokenInformation tokenInformation = new TokenInformation(token);
            tokenInformation.setTokenType(TokenType.LEGACY_TOKEN);

            String login = claims.get(LOGIN_NAME, String.class);
            tokenInformation.setLogin(login);

            // createLegacyToken always writes create-date, and the claim is unboxed here to a long
            // in milliseconds.
            long createdDate = claims.get(CREATED_DATE_NAME, Long.class);
            tokenInformation.setCreateDate(createdDate);

            // Tokens without a client claim are treated as custom clients.
            TokenClient client = TokenClient.CUSTOM_CLIENT;
            if (claims.containsKey(CLIENT)) {
                long clientId = claims.get(CLIENT, Long.class);
                client = TokenClient.from(clientId);
            }

            tokenInformation.setClient(client);

            return tokenInformation;
        }

        // Bearer tokens get only their type here; no login, create date or client is set.
        if (token.toLowerCase().startsWith(BEARER_TOKEN_PREFIX)) {
            TokenInformation tokenInformation = new TokenInformation(token);
            tokenInformation.setTokenType(TokenType.BEARER_TOKEN);
            return tokenInformation;
        }

        return null;
    }

    /**
     * Example: a login with client CLI yields the claims client 3, the login, and create-date set
     * to now in milliseconds, plus exp only when expiryDate is non-null. The result is v3token-
     * followed by the compact JWT.
     */
    public String createLegacyToken(String login, Date expiryDate, TokenClient client) {
        Key securityKey = getKey();
        // Without a key nothing is signed, and null is returned.
        if (securityKey == null) {
            return null;
        }

        Map<String, Object> tokenData = new HashMap<String, Object>();
        long clientId = client.getId();

        tokenData.put(CLIENT, clientId);
        tokenData.put(LOGIN_NAME, login);
        long createdTime = new Date().getTime();
        tokenData.put(CREATED_DATE_NAME, createdTime);

        JwtBuilder jwtBuilder = Jwts.builder();

        jwtBuilder.setClaims(tokenData);

        if (expiryDate != null) {

            jwtBuilder.setExpiration(expiryDate);
        }
        String jwtToken = jwtBuilder.signWith(SignatureAlgorithm.HS256, securityKey).compact();

        return "v3token-" + jwtToken;
    }

    /**
     * Errors from the key provider are logged and turned into null, which both public paths treat
     * as failure.
     */
    private Key getKey() {
        try {
            Key securityKey = LoginTicketKeyProvider.getInstance().getKey();
            return securityKey;
        } catch (Exception exception) {
            log.error(exception.getMessage());
            return null;
        }
    }
}
