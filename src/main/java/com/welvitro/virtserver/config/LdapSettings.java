/*
 * Maps the LDAP provider URL and domain from configuration and reports whether both are present.
 */
package com.welvitro.virtserver.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;

import static com.welvitro.virtserver.config.ConfigurationParserConstants.LDAP_DOMAIN;

public class LdapSettings {

    @JsonProperty("ldapProviderUrl")
    private String providerUrl;

    @JsonProperty(LDAP_DOMAIN)
    private String ldapDomain;

    public String getProviderUrl() {
        return providerUrl;
    }

    public String getLdapDomain() {
        return ldapDomain;
    }

    public void setProviderUrl(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public void setLdapDomain(String ldapDomain) {
        this.ldapDomain = ldapDomain;
    }

    /**
     * True only when both values are non-null and contain a non-whitespace character; a domain of
     * "   " or a missing URL gives false.
     */
    public boolean isConfigured() {
        return StringUtils.isNotBlank(ldapDomain) &&
                StringUtils.isNotBlank(providerUrl);
    }
}
