/*
 * Contract for obtaining an AuthToken, interactively or from an email and password, and for
 * checking that an existing token is still accepted.
 */
package com.welvitro.ready.slm.services;

import com.welvitro.ready.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.slm.exceptions.InvalidCredentialsException;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.tokens.AuthToken;

import java.io.IOException;

public interface LoginService extends Service {
    AuthToken login() throws IOException, TokenException;

    AuthToken login(String user, String password) throws IOException, TokenException, InvalidCredentialsException;

    void check(AuthToken authToken) throws IOException, InvalidAuthTokenException;
}
