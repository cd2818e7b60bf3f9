/*
 * Holds a flattened copy of the server's runtime settings, filled from a parsed
 * VirtServerConfiguration by transferConfiguration. That method reads the nested log, security,
 * LDAP, OIDC, proxy, conditional-match, SSL and telemetry sections. It writes each value through
 * this class's setters or the inherited ones, and calls setInitialized last. Until that call the
 * fields hold null or the default objects created at their declarations. isOidcEnabled and
 * isObservabilityEnabled derive their flags from stored values rather than keeping flags of their
 * own.
 */
package com.welvitro.virtserver.config;

import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.security.utils.PasswordComplexityValidator;

import java.util.List;

import org.apache.logging.log4j.util.Strings;

public class VirtServerConfigurationContainer extends ConfigurationContainer {

  private String ldapDomain;

  private String oidcClientId;

  private String oidcProviderUrl;
  private String oidcTokenRevocationUrl;

  private String oidcAuthorizationServerAudience;

  private String oidcIdpSignOutUrl;

  private String groupNameField;

  /**
   * Stays null unless transferConfiguration finds a non-null admin filter; a null source keeps
   * whatever list is already here.
   */
  private List<String> oidcAdminGroupFilter;

  /**
   * Same rule as the admin filter: only a non-null user filter from the configuration replaces
   * this list.
   */
  private List<String> oidcUserGroupFilter;

  /**
   * Like the three fields below, this starts as a default instance, so its getter returns an
   * object before transferConfiguration. That method then replaces the reference with the
   * configuration's own object.
   */
  private ProxyConfiguration proxyConfiguration = new ProxyConfiguration();

  private ConditionalMatchConfiguration conditionalMatchConfiguration = new ConditionalMatchConfiguration();

  private VirtSSLSettings sslSettings = new VirtSSLSettings();

  private OtelSettings otelConfiguration = new OtelSettings();

  /**
   * Only records the path; no settings are loaded until transferConfiguration runs.
   */
  public VirtServerConfigurationContainer(String configFilePath) {
    setConfigFilePath(configFilePath);
  }

  /**
   * Copies everything in one pass, and setInitialized comes after every setter so it runs only
   * once the values are in place. Each nested section getter on configuration is dereferenced
   * directly, so those sections must be non-null.
   */
  public void transferConfiguration(VirtServerConfiguration configuration) {
    setMaxTransactionLog(configuration.getMaxTransactionLog());

    setHarLogEnabled(configuration.getVirtLogSettings().isHarLogEnabled());
    setUsePrettyPrint(configuration.getVirtLogSettings().isUsePrettyPrint());
    setRemoveOldAuditLogs(configuration.isRemoveOldAuditLogs());
    setKeepAuditLogTime(configuration.getKeepAuditLogTime());
    setKeepAuditLogUnit(configuration.getKeepAuditLogUnit());

    setKeepHarLogTime(configuration.getKeepHarLogTime());
    setKeepHarLogUnit(configuration.getKeepHarLogUnit());
    setRemoveOldHarLogsEnabled(configuration.getRemoveOldHarLogsEnabled());

    setKeepUsageDataTime(configuration.getKeepUsageDataTime());
    setKeepUsageDataUnit(configuration.getKeepUsageDataUnit());
    setTrackingUsage(configuration.isTrackingUsage());
    setUsageServerUrl(configuration.getVirtServer().getUsageServerUrl());

    setPasswordComplexityModeEnabled(configuration.getVirtSecurityConfiguration().isPasswordComplexityMode());
    // The same flag is also passed to the static PasswordComplexityValidator.setEnabled. That
    // class-wide switch therefore follows the most recent transfer, not just this instance.
    PasswordComplexityValidator.setEnabled(configuration.getVirtSecurityConfiguration().isPasswordComplexityMode());
    setSessionTimeLimitEnabled(configuration.getVirtSecurityConfiguration().isSessionTimeLimitEnabled());
    setSessionTimeoutLimit(configuration.getVirtSecurityConfiguration().getSessionTimeoutLimit());
    setIdleTimeout(configuration.getVirtSecurityConfiguration().getIdleTimeout());
    setLockoutTimeout(configuration.getVirtSecurityConfiguration().getLockoutTimeout());
    setOldVersionsCompatibility(configuration.getVirtSecurityConfiguration().isOldVersionsCompatibility());

    setLdapProviderUrl(configuration.getLdapConfiguration().getProviderUrl());
    setLdapDomain(configuration.getLdapConfiguration().getLdapDomain());

    setOidcClientId(configuration.getOidcConfiguration().getClientId());
    setOidcProviderUrl(configuration.getOidcConfiguration().getProviderUrl());
    setOidcTokenRevocationUrl(configuration.getOidcConfiguration().getTokenRevocationUrl());
    setOidcAuthorizationServerAudience(configuration.getOidcConfiguration().getAuthorizationServerAudience());
    setOidcIdpSignOutUrl(configuration.getOidcConfiguration().getIdpSignOutUrl());
    setGroupNameField(configuration.getOidcConfiguration().getGroupNameField());


    // The scalar fields above are overwritten even with null. The group filters, by contrast, are
    // replaced only when the source list is non-null, so a missing filter keeps the previous list.
    if (null != configuration.getOidcConfiguration().getAdminGroupFilter()) {
      setOidcAdminGroupFilter(configuration.getOidcConfiguration().getAdminGroupFilter());
    }
    if (null != configuration.getOidcConfiguration().getUserGroupFilter()) {
      setOidcUserGroupFilter(configuration.getOidcConfiguration().getUserGroupFilter());
    }

    // These setters store the passed references as given, so the container refers to the same
    // section objects the configuration returned.
    setProxyConfiguration(configuration.getProxyConfiguration());
    setConditionalMatchConfiguration(configuration.getConditionalMatchConfiguration());
    setSslSettings(configuration.getVirtServer().getVirtSSL());
    setOtelConfiguration(configuration.getOtelConfiguration());
    setInitialized();
  }

  public String getLdapDomain() {
    return ldapDomain;
  }

  public void setLdapDomain(String ldapDomain) {
    this.ldapDomain = ldapDomain;
  }

  public String getOidcClientId() {
    return oidcClientId;
  }

  public void setOidcClientId(String oidcClientId) {
    this.oidcClientId = oidcClientId;
  }

  public String getOidcProviderUrl() {
    return oidcProviderUrl;
  }

  public void setOidcProviderUrl(String oidcProviderUrl) {
    this.oidcProviderUrl = oidcProviderUrl;
  }

  public void setOidcTokenRevocationUrl(String oidcTokenRevocationUrl) {
    this.oidcTokenRevocationUrl = oidcTokenRevocationUrl;
  }

  public String getOidcTokenRevocationUrl() {
    return this.oidcTokenRevocationUrl;
  }

  /**
   * Both values must be non-blank, because log4j's isNotBlank rejects null, empty and
   * whitespace-only strings. For example, a provider URL paired with a client id of "  " gives
   * false.
   */
  public boolean isOidcEnabled() {
    return Strings.isNotBlank(getOidcProviderUrl()) && Strings.isNotBlank(getOidcClientId());
  }

  public String getOidcAuthorizationServerAudience() {

    return oidcAuthorizationServerAudience;
  }

  public void setOidcAuthorizationServerAudience(String oidcAuthorizationServerAudience) {
    this.oidcAuthorizationServerAudience = oidcAuthorizationServerAudience;
  }

  public void setOidcIdpSignOutUrl(String oidcIdpSignOutUrl) {
    this.oidcIdpSignOutUrl = oidcIdpSignOutUrl;
  }

  public String getOidcIdpSignOutUrl() {
    return this.oidcIdpSignOutUrl;
  }

  public String getGroupNameField() { return groupNameField; }

  public void setGroupNameField(String groupNameField) { this.groupNameField = groupNameField; }

  public List<String> getOidcAdminGroupFilter() { return oidcAdminGroupFilter; }

  public void setOidcAdminGroupFilter(List<String> oidcAdminGroupFilter) { this.oidcAdminGroupFilter = oidcAdminGroupFilter; }

  public List<String> getOidcUserGroupFilter() { return oidcUserGroupFilter; }

  public void setOidcUserGroupFilter(List<String> oidcUserGroupFilter) { this.oidcUserGroupFilter = oidcUserGroupFilter; }

  public ProxyConfiguration getProxyConfiguration() {
    return proxyConfiguration;
  }

  public void setProxyConfiguration(ProxyConfiguration proxyConfiguration) {
    this.proxyConfiguration = proxyConfiguration;
  }

  public ConditionalMatchConfiguration getConditionalMatchConfiguration() {
    return conditionalMatchConfiguration;
  }

  public void setConditionalMatchConfiguration(ConditionalMatchConfiguration conditionalMatchConfiguration) {
    this.conditionalMatchConfiguration = conditionalMatchConfiguration;
  }

  public VirtSSLSettings getSslSettings() {
    return sslSettings;
  }

  public void setSslSettings(VirtSSLSettings sslSettings) {
    this.sslSettings = sslSettings;
  }

    public OtelSettings getOtelConfiguration() {
      return otelConfiguration;
    }

    public void setOtelConfiguration(OtelSettings otelConfiguration) {
      this.otelConfiguration = otelConfiguration;
    }

    /**
     * Delegates to the stored telemetry settings. After transferConfiguration these are the object
     * taken from the configuration rather than the default instance.
     */
    public boolean isObservabilityEnabled() {
      return otelConfiguration.isEnabled();
    }
}
