package com.welvitro.ready.slm.tokens;

/**
 * Obtains, keeps and gives up one token of type T; S is what a token is obtained for.
 */
public interface TokenDispatcher<T extends Token, S> {

    void acquireToken(S objectToSign);

    void refreshToken(S objectToSign);

    void releaseToken();

    void removeToken();

    T getToken();

    boolean isTokenValid(boolean extendExpiration);

    boolean hasStoredToken();
}
