package com.eviware.soapui.impl.rest.actions.oauth;

/**
 * Values of the request parameters Azure Active Directory adds to the OAuth 2.0 authorization
 * request; each value's text is what the request carries.
 */
public class OAuth2AzureParameters {
    private OAuth2AzureParameters() {
    }

    /**
     * How the authorization server hands the result back to the redirect URI.
     */
    public enum ResponseMode {
        QUERY("query"), FRAGMENT("fragment"), FORM_POST("form_post");

        private final String text;

        ResponseMode(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * What the user is asked for at login.
     */
    public enum Prompt {
        LOGIN("login"), NONE("none"), CONSENT("consent"), SELECT_ACCOUNT("select_account");

        private final String text;

        Prompt(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
