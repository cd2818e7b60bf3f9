/*
 * Root Dropwizard configuration: Jackson fills it from the YAML file, and Dropwizard's validation
 * checks the sections marked @Valid and @NotNull. Each settings section is created in advance, so
 * a section omitted from the file keeps its defaults instead of being null. Several getters
 * forward to the virtServer and virtLogging sections, so callers reach common values from the
 * root. The database section goes through a private DataSourceFactory subclass whose setUrl
 * rewrites the JDBC URL before storing it: it strips a no longer supported flag with a warning and
 * appends a case-insensitivity flag to H2 URLs.
 */
package com.welvitro.virtserver.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.dropwizard.core.Configuration;
import io.dropwizard.db.DataSourceFactory;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists "serverSynchronization" as ignored, so that key can appear in the file without being
 * mapped to any field.
 */
@JsonIgnoreProperties(value = {"serverSynchronization"})
public class VirtServerConfiguration extends Configuration {
    private static final Logger logger = LoggerFactory.getLogger(VirtServerConfiguration.class);

    // Removed from any database URL by setUrl, which logs a warning built from the template below.
    private static final String DEPRECATED_DB_PARAMETER = "MVCC=FALSE";
    private static final String DEPRECATED_DB_PARAMETERS_TEMPLATE_MESSAGE = "Starting with the current version, the \\\"%s\\\" parameter of your yaml configuration file is no longer supported.";
    // Appended by setUrl to H2 URLs that don't already contain it.
    private static final String DATABASE_FLAGS_FOR_BACKWARD_COMPATIBILITY  = "IGNORECASE=TRUE";

    // The default instance covers an omitted section; @NotNull makes validation fail if the file
    // sets a section to null explicitly.
    @Valid
    @NotNull
    private VirtServerSettings virtServer = new VirtServerSettings();

    @Valid
    @NotNull
    @JsonProperty("virtLogging")
    private VirtLogSettings virtLogSettings = new VirtLogSettings();

    // Declared as the subclass so that setUrl's rewriting applies to URLs read from the "database"
    // key.
    @Valid
    @NotNull
    @JsonProperty("database")
    private DatabaseDataSourceFactory database = new DatabaseDataSourceFactory();

    @Valid
    @NotNull
    @JsonProperty("securityConfig")
    private VirtSecurityConfiguration virtSecurityConfiguration = new VirtSecurityConfiguration();

    @Valid
    @NotNull
    @JsonProperty("ldapConfiguration")
    private LdapSettings ldapConfiguration = new LdapSettings() ;

    // Sections from here on have @Valid but no @NotNull, so an explicit null passes validation and
    // the getter then returns null.
    @Valid
    @JsonProperty("oidcConfiguration")
    private OIDCSettings oidcConfiguration = new OIDCSettings();

    @Valid
    @JsonProperty("conditionalMatchConfiguration")
    private ConditionalMatchConfiguration conditionalMatchConfiguration = new ConditionalMatchConfiguration();

    @Valid
    @JsonProperty("proxyConfiguration")
    private ProxyConfiguration proxyConfiguration = new ProxyConfiguration();

    @Valid
    @JsonProperty("otelConfiguration")
    private OtelSettings otelConfiguration = new OtelSettings();

    // Free-form string map bound from "quartz"; it is empty when the key is absent.
    @JsonProperty("quartz")
    private Map<String, String> quartz = new HashMap<>();

    // Exposes the database section under the "database" name as Dropwizard's DataSourceFactory
    // type.
    @JsonProperty("database")
    public DataSourceFactory getDataSourceFactory() {
        return database;
    }

    @JsonProperty("virtServer")
    public VirtServerSettings getVirtServer() {
        return this.virtServer;
    }

    @JsonProperty("virtServer")
    public void setVirtServer(VirtServerSettings virtServer) {
        this.virtServer =virtServer;
    }

    public VirtLogSettings getVirtLogSettings() {
        return virtLogSettings;
    }

    public void setVirtLogSettings(VirtLogSettings virtLogSettings) {
        this.virtLogSettings = virtLogSettings;
    }

    // These getters read through to virtServer or virtLogSettings on each call, so they reflect a
    // replaced section and throw NullPointerException if that section was set to null.
    public int getMaxTransactionLog() {
        return virtServer.getMaxTransactionLog();
    }

    public boolean isTrackingUsage() { return virtServer.isTrackingUsage(); }

    public int getKeepHarLogTime() {
        return virtLogSettings.getKeepHarLogTime();
    }

    public boolean getRemoveOldHarLogsEnabled() {
        return virtLogSettings.isRemoveOldHarLogsEnabled();
    }

    public String getKeepHarLogUnit() {
        return virtLogSettings.getKeepHarLogUnit();
    }

    public boolean isRemoveOldAuditLogs() {
        return virtServer.isRemoveOldAuditLogs();
    }

    public int getKeepAuditLogTime() {
        return virtServer.getKeepAuditLogTime();
    }

    public String getKeepAuditLogUnit() {
        return virtServer.getKeepAuditLogUnit();
    }

    public int getKeepUsageDataTime() {
        return virtServer.getKeepUsageDataTime();
    }

    public String getKeepUsageDataUnit() {
        return virtServer.getKeepUsageDataUnit();
    }

    public int getMaxActivityLog() {
        return virtServer.getMaxActivityLog();
    }

    public VirtSecurityConfiguration getVirtSecurityConfiguration() {
        return virtSecurityConfiguration;
    }

    public void setVirtSecurityConfiguration(VirtSecurityConfiguration virtSecurityConfiguration) {
        this.virtSecurityConfiguration = virtSecurityConfiguration;
    }

    public DatabaseDataSourceFactory getDatabase() {
        return database;
    }

    public void setDatabase(DatabaseDataSourceFactory database) {
        this.database = database;
    }

    public LdapSettings getLdapConfiguration() {
        return ldapConfiguration;
    }

    public OIDCSettings getOidcConfiguration() {
        return oidcConfiguration;
    }

    public ConditionalMatchConfiguration getConditionalMatchConfiguration() {
        return conditionalMatchConfiguration;
    }

    public ProxyConfiguration getProxyConfiguration() {
        return proxyConfiguration;
    }

    public OtelSettings getOtelConfiguration() {
        return otelConfiguration;
    }

    public void setLdapConfiguration(LdapSettings ldapConfiguration) {
        this.ldapConfiguration = ldapConfiguration;
    }

    // Non-static inner class, so each instance is tied to an enclosing configuration; it changes
    // only how the URL is set.
    private class DatabaseDataSourceFactory extends DataSourceFactory {
        public DatabaseDataSourceFactory() {
        }

        @Override
        @JsonProperty
        public void setUrl(String url){
            // Every occurrence of the flag is removed, so "jdbc:h2:./db;MVCC=FALSE" becomes
            // "jdbc:h2:./db;" and one warning is logged; a null URL throws NullPointerException
            // here.
            if(url.contains(DEPRECATED_DB_PARAMETER)){
                url = url.replace(DEPRECATED_DB_PARAMETER, "");
                String message =  String.format(DEPRECATED_DB_PARAMETERS_TEMPLATE_MESSAGE, DEPRECATED_DB_PARAMETER);
                logger.warn(message);
            }
            // Only H2 URLs without the flag get it: "jdbc:h2:./db;" already ends in ";" and
            // becomes "jdbc:h2:./db;IGNORECASE=TRUE", while "jdbc:h2:mem:x" gets a separator first
            // and becomes "jdbc:h2:mem:x;IGNORECASE=TRUE". URLs for other drivers pass through
            // unchanged.
            if (url.startsWith("jdbc:h2:") && !url.contains(DATABASE_FLAGS_FOR_BACKWARD_COMPATIBILITY)) {
                url = url.endsWith(";")
                        ? url + DATABASE_FLAGS_FOR_BACKWARD_COMPATIBILITY
                        : url + ";" + DATABASE_FLAGS_FOR_BACKWARD_COMPATIBILITY;
            }
            // The parent stores the rewritten URL, not the one read from the file.
            super.setUrl(url);
        }
    }
}
