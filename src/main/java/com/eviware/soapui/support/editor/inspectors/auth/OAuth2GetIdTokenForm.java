package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;

/**
 * The form of an OAuth 2.0 profile that gets an OpenID Connect ID token; the same fields as the
 * access token form.
 */
public abstract class OAuth2GetIdTokenForm extends OAuth2GetAccessTokenForm {
    protected OAuth2GetIdTokenForm(AuthEntries.OAuth20AuthEntry profile) {
        super(profile);
    }
}
