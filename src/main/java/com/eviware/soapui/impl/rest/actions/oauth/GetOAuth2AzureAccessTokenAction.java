/*
 * Builds an OAuth 2.0 authorization URI from an auth profile and opens it in the desktop browser.
 * actionPerformed first checks that the profile has an authorization URI and a client ID, then
 * calls buildAuthorizationUri, which reads the profile afresh on each call, so edits made between
 * clicks are picked up. Where the platform cannot browse, the address is shown to the user
 * instead. The token itself is not received here.
 */
package com.eviware.soapui.impl.rest.actions.oauth;

import com.eviware.soapui.config.OAuth2FlowConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.editor.inspectors.auth.TokenType;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.swing.AbstractAction;

/**
 * Starts getting a token for an Azure profile: the authorization request, with the Azure
 * parameters the profile sets, opens in the browser, where the user (or the profile's automation
 * scripts) logs in.
 */
public class GetOAuth2AzureAccessTokenAction extends AbstractAction {
    private final AuthEntries.OAuth20AuthEntry profile;
    private final TokenType tokenType;

    public GetOAuth2AzureAccessTokenAction(AuthEntries.OAuth20AuthEntry profile, String name, TokenType tokenType) {
        super(name);
        this.profile = profile;
        this.tokenType = tokenType;
    }

    /**
     * The authorization request: an ID token, a code (authorization code grant) or an access token
     * (implicit grant) for the client, with the Azure parameters that have a value.
     */
    public URI buildAuthorizationUri() {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("client_id", profile.getClientId());
        // An ID token is requested as "id_token" whatever the flow; otherwise the implicit grant
        // gets "token" and every other flow gets "code".
        parameters.put("response_type", tokenType == TokenType.ID ? "id_token"
                : profile.getOAuth2Flow() == OAuth2FlowConfig.IMPLICIT_GRANT ? "token" : "code");
        parameters.put("redirect_uri", profile.getRedirectUri());
        // An ID token request with no scope falls back to "openid"; any other empty scope is
        // dropped from the query below.
        parameters.put("scope", tokenType == TokenType.ID && StringUtils.isNullOrEmpty(profile.getScope()) ? "openid" : profile.getScope());
        // state and nonce are fresh random UUIDs on each build, so the URI differs from one call
        // to the next.
        parameters.put("state", UUID.randomUUID().toString());
        if (tokenType == TokenType.ID) {
            parameters.put("nonce", UUID.randomUUID().toString());
        }
        if (profile instanceof AuthEntries.OAuth20AzureAuthEntry) {
            AuthEntries.OAuth20AzureAuthEntry azure = (AuthEntries.OAuth20AzureAuthEntry) profile;
            parameters.put("response_mode", azure.getResponseMode());
            parameters.put("resource", azure.getResource());
            parameters.put("prompt", azure.getPrompt());
            parameters.put("login_hint", azure.getLoginHint());
            parameters.put("domain_hint", azure.getDomainHint());
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // Entries without content are left out, so unset Azure values add no bare "key=".
            // Values are form-encoded in UTF-8; for example, the scope "openid profile" becomes
            // "scope=openid+profile".
            if (StringUtils.hasContent(parameter.getValue())) {
                query.append(query.length() == 0 ? "" : "&").append(parameter.getKey()).append('=')
                        .append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
            }
        }
        String base = profile.getAuthorizationUri();
        // A base that already has a query is extended with "&". For example, "…/authorize?p=1"
        // gives "…/authorize?p=1&client_id=…".
        return URI.create(base + (base.contains("?") ? "&" : "?") + query);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (StringUtils.isNullOrEmpty(profile.getAuthorizationUri()) || StringUtils.isNullOrEmpty(profile.getClientId())) {
            UISupport.showErrorMessage("The profile needs an authorization URI and a client ID");
            return;
        }
        URI uri = buildAuthorizationUri();
        try {
            // Checking first avoids Desktop.getDesktop throwing where desktop support is missing;
            // the user then opens the shown address by hand.
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                UISupport.showInfoMessage("Open this address in a browser to log in:\n" + uri, "Get Token");
                return;
            }
            Desktop.getDesktop().browse(uri);
        } catch (IOException ex) {
            UISupport.showErrorMessage("Could not open the browser: " + ex.getMessage());
        }
    }
}
