package com.welvitro.virtserver.security.utils;

import com.welvitro.virtserver.db.tokens.TokenClient;
import com.welvitro.virtserver.db.tokens.TokenType;

/**
 * What a login token says about itself: its kind and, for a legacy token, the login, the creation
 * time (milliseconds since the epoch) and the client it was issued to.
 */
public class TokenInformation {
    private final String token;
    private TokenType tokenType;
    private String login;
    private long createDate;
    private TokenClient client;

    public TokenInformation(String token) {
        this.token = token;
    }

    public TokenType getTokenType() {
        return tokenType;
    }

    public void setTokenType(TokenType tokenType) {
        this.tokenType = tokenType;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setClient(TokenClient client) {
        this.client = client;
    }
}
