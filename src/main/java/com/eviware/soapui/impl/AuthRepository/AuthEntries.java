/*
 * Defines the in-memory value types for auth profiles. Every entry carries a name and a config
 * type that its constructor sets and that never change afterwards. Basic entries are fixed
 * user-name and password pairs. OAuth 2.0 entries are mutable and are filled in through setters
 * after they are built. The Azure variant passes its own type up through the protected OAuth 2.0
 * constructor, so one hierarchy covers both types. Repositories filter on this type; for example,
 * Kafka takes only BASIC.
 */
package com.eviware.soapui.impl.AuthRepository;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.OAuth2FlowConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of auth profile entries.
 */
public final class AuthEntries {
    /**
     * The private constructor means the class only groups the nested entry types and is never
     * instantiated.
     */
    private AuthEntries() {
    }

    /**
     * A named auth profile of some type.
     */
    public abstract static class BaseAuthEntry {
        /**
         * Name and type are final; the name is the key a repository stores the entry under, so
         * renaming needs a new entry object.
         */
        private final String name;
        private final AuthEntryTypeConfig.Enum type;

        protected BaseAuthEntry(String name, AuthEntryTypeConfig.Enum type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public AuthEntryTypeConfig.Enum getType() {
            return type;
        }
    }

    /**
     * A user name and password profile.
     */
    public static class BasicAuthEntry extends BaseAuthEntry {
        private final String username;
        private final String password;

        public BasicAuthEntry(String name, String username, String password) {
            // The type is always BASIC, the one type the repository offers to Kafka connections.
            super(name, AuthEntryTypeConfig.BASIC);
            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * An OAuth 2.0 profile: the flow, the client and endpoints of the authorization server, the
     * tokens it gave, and the scripts that fill in the login pages of the browser.
     */
    public static class OAuth20AuthEntry extends BaseAuthEntry {
        /**
         * A new entry starts with the authorization-code grant flow, and every other field is null
         * until set.
         */
        private OAuth2FlowConfig.Enum oAuth2Flow = OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT;
        private String clientId;
        private String authorizationUri;
        private String redirectUri;
        private String scope;
        private String accessToken;
        private String idToken;
        /**
         * The list is created empty with the entry and the reference never changes; only its
         * contents are edited through the getter.
         */
        private final List<String> automationScripts = new ArrayList<>();

        public OAuth20AuthEntry(String name) {
            // The public constructor fixes the type to plain OAuth 2.0, while subclasses use the
            // protected one to put their own type on the same fields.
            this(name, AuthEntryTypeConfig.O_AUTH_2_0);
        }

        protected OAuth20AuthEntry(String name, AuthEntryTypeConfig.Enum type) {
            super(name, type);
        }

        public OAuth2FlowConfig.Enum getOAuth2Flow() {
            return oAuth2Flow;
        }

        public void setOAuth2Flow(OAuth2FlowConfig.Enum oAuth2Flow) {
            this.oAuth2Flow = oAuth2Flow;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getAuthorizationUri() {
            return authorizationUri;
        }

        public void setAuthorizationUri(String authorizationUri) {
            this.authorizationUri = authorizationUri;
        }

        public String getRedirectUri() {
            return redirectUri;
        }

        public void setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getIdToken() {
            return idToken;
        }

        public void setIdToken(String idToken) {
            this.idToken = idToken;
        }

        /**
         * The login-page scripts, one per page, in order; the list itself is edited.
         */
        public List<String> getAutomationScripts() {
            return automationScripts;
        }
    }

    /**
     * An OAuth 2.0 profile of Azure Active Directory, with the request parameters Azure adds.
     */
    public static class OAuth20AzureAuthEntry extends OAuth20AuthEntry {
        /**
         * These Azure-only request parameters are all null until set, and they are kept as plain
         * strings with no check on their values.
         */
        private String responseMode;
        private String resource;
        private String prompt;
        private String loginHint;
        private String domainHint;

        public OAuth20AzureAuthEntry(String name) {
            // The type is O_AUTH_2_0_AZURE, and the entry still inherits every OAuth 2.0 field,
            // including the default authorization-code flow.
            super(name, AuthEntryTypeConfig.O_AUTH_2_0_AZURE);
        }

        public String getResponseMode() {
            return responseMode;
        }

        public void setResponseMode(String responseMode) {
            this.responseMode = responseMode;
        }

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }

        public String getLoginHint() {
            return loginHint;
        }

        public void setLoginHint(String loginHint) {
            this.loginHint = loginHint;
        }

        public String getDomainHint() {
            return domainHint;
        }

        public void setDomainHint(String domainHint) {
            this.domainHint = domainHint;
        }
    }
}
