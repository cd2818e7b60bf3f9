/*
 * Jackson-bound holder for OIDC login settings: where the provider and its endpoints are, which
 * client and audience to use, and which groups count for admin and user access. Keys come from
 * ConfigurationParserConstants, so the file format is defined there. Every field stays null until
 * configuration supplies it; nothing here validates the values or gives them defaults, so readers
 * must handle null.
 */
package com.welvitro.virtserver.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import static com.welvitro.virtserver.config.ConfigurationParserConstants.OIDC_ADMIN_GROUP_FILTER;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.OIDC_AUTHORIZATION_SERVER_AUDIENCE;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.OIDC_CLIENT_ID;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.OIDC_GROUP_NAME_FIELD;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.OIDC_IDP_SIGN_OUT_URL;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.OIDC_PROVIDER_URL;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.OIDC_TOKEN_REVOCATION_URL;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.OIDC_USER_GROUP_FILTER;

public class OIDCSettings {
    /**
     * The key comes from the constant, so this field binds to "oidcClientId"; the other fields
     * follow the same pattern.
     */
    @JsonProperty(OIDC_CLIENT_ID)
    private String clientId;

    @JsonProperty(OIDC_PROVIDER_URL)
    private String providerUrl;

    @JsonProperty(OIDC_TOKEN_REVOCATION_URL)
    private String tokenRevocationUrl;

    @JsonProperty(OIDC_AUTHORIZATION_SERVER_AUDIENCE)
    private String authorizationServerAudience;

    @JsonProperty(OIDC_IDP_SIGN_OUT_URL)
    private String idpSignOutUrl;

    @JsonProperty(OIDC_GROUP_NAME_FIELD)
    private String groupNameField;

    /**
     * The group filters bind to YAML sequences; an absent key leaves null rather than an empty
     * list, so callers that iterate must check for null first.
     */
    @JsonProperty(OIDC_ADMIN_GROUP_FILTER)
    private List<String> adminGroupFilter;

    @JsonProperty(OIDC_USER_GROUP_FILTER)
    private List<String> userGroupFilter;

    public String getClientId() {
        return clientId;
    }

    public String getProviderUrl() {
        return providerUrl;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setProviderUrl(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public String getTokenRevocationUrl() {
        return tokenRevocationUrl;
    }

    public void setTokenRevocationUrl(String tokenRevocationUrl) {
        this.tokenRevocationUrl = tokenRevocationUrl;
    }

    public String getAuthorizationServerAudience() {
        return authorizationServerAudience;
    }

    public void setAuthorizationServerAudience(String authorizationServerAudience) {
        this.authorizationServerAudience = authorizationServerAudience;
    }

    public void setIdpSignOutUrl(String idpSignOutUrl) {
        this.idpSignOutUrl = idpSignOutUrl;
    }

    public String getIdpSignOutUrl() {
        return this.idpSignOutUrl;
    }

    public String getGroupNameField() {
        return groupNameField;
    }

    public void setGroupNameField(String groupNameField) {
        this.groupNameField = groupNameField;
    }

    /**
     * Stores the caller's list itself, and the getter returns that same reference, so a change
     * made through either one is visible in these settings.
     */
    public void setAdminGroupFilter(List<String> adminGroupFilter) {
        this.adminGroupFilter = adminGroupFilter;
    }

    public List<String> getAdminGroupFilter() {
        return this.adminGroupFilter;
    }

    public void setUserGroupFilter(List<String> userGroupFilter) {
        this.userGroupFilter = userGroupFilter;
    }

    public List<String> getUserGroupFilter() {
        return this.userGroupFilter;
    }
}
