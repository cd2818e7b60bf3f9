/*
 * Holds the server's Dropwizard configuration as bound from YAML, with one field per top-level
 * section and defaults for any section left out. Most getters hand back the section objects, but
 * several shortcut getters read straight through the object held in virtServer or virtLogging, so
 * they reflect whatever the matching setter last installed. Both database sections use a nested
 * data source factory whose setUrl rewrites H2 JDBC URLs before storing them: it drops the MVCC
 * parameter with a warning and appends the MV_STORE and IGNORECASE parameters.
 */
package com.welvitro.virtserver;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.virtserver.config.LdapSettings;
import com.welvitro.virtserver.config.VirtLogSettings;
import com.welvitro.virtserver.config.VirtSecurityConfiguration;
import com.welvitro.virtserver.config.VirtServerSettings;
import com.welvitro.virtserver.message.configuration.SynchronizationConfiguration;

import io.dropwizard.Configuration;
import io.dropwizard.db.DataSourceFactory;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtServerConfiguration extends Configuration {
    private static final Logger LOG = LoggerFactory.getLogger(VirtServerConfiguration.class);

    /**
     * Removed from any configured database URL, wherever it appears in the string.
     */
    private static final String MVCC_PARAM = "MVCC=FALSE";
    /**
     * The single %s is filled with MVCC_PARAM when setUrl logs the removal.
     */
    private static final String UNSUPPORTED_PARAM_MESSAGE = "Starting with the current version, the \\\"%s\\\" parameter of your yaml configuration file is no longer supported.";
    /**
     * Appended as one pair to every H2 URL that does not already contain this exact text.
     */
    private static final String MV_STORE_PARAMS = "MV_STORE=FALSE;IGNORECASE=TRUE";

    private static final String H2_DRIVER_CLASS = "org.h2.Driver";
    /**
     * Already ends with MV_STORE_PARAMS, so the default users URL needs no rewrite.
     */
    private static final String USERS_DATABASE_URL = "jdbc:h2:file:~/.readyapi/virt-server/virt-server-users.h2;" + MV_STORE_PARAMS;

    @Valid
    @NotNull
    private VirtServerSettings virtServer = new VirtServerSettings();

    @Valid
    @NotNull
    @JsonProperty("virtLogging")
    private VirtLogSettings virtLogging = new VirtLogSettings();

    @Valid
    @NotNull
    @JsonProperty("database")
    private DatabaseDataSourceFactory database = new DatabaseDataSourceFactory();

    /**
     * Defaults to a file-based H2 database under the user's home directory; a usersDatabase
     * section in YAML overrides it.
     */
    @NotNull
    @JsonProperty("usersDatabase")
    private DatabaseDataSourceFactory usersDatabase = new DatabaseDataSourceFactory(H2_DRIVER_CLASS, USERS_DATABASE_URL);

    @Valid
    @NotNull
    @JsonProperty("serverSynchronization")
    private SynchronizationConfiguration serverSynchronization = new SynchronizationConfiguration();

    @Valid
    @NotNull
    @JsonProperty("securityConfig")
    private VirtSecurityConfiguration securityConfig = new VirtSecurityConfiguration();

    @Valid
    @NotNull
    @JsonProperty("ldapConfiguration")
    private LdapSettings ldapConfiguration = new LdapSettings();

    /**
     * Bound to the same "database" property as the field, but exposed as the base
     * DataSourceFactory type.
     */
    @JsonProperty("database")
    public DataSourceFactory getDataSourceFactory() {
        return database;
    }

    @JsonProperty("usersDatabase")
    public DataSourceFactory getUsersDataSourceFactory() {
        return usersDatabase;
    }

    @JsonProperty("virtServer")
    public VirtServerSettings getVirtServer() {
        return virtServer;
    }

    @JsonProperty("virtServer")
    public void setVirtServer(VirtServerSettings virtServer) {
        this.virtServer = virtServer;
    }

    public VirtLogSettings getVirtLogSettings() {
        return virtLogging;
    }

    public void setVirtLogSettings(VirtLogSettings virtLogging) {
        this.virtLogging = virtLogging;
    }

    /**
     * Reads through the current virtServer object, so a later setVirtServer changes what this
     * returns.
     */
    public int getMaxTransactionLog() {
        return this.virtServer.getMaxTransactionLog();
    }

    public boolean isTrackingUsage() {
        return this.virtServer.isTrackingUsage();
    }

    /**
     * The HAR log retention values come from the virtLogging section, not from virtServer.
     */
    public int getKeepHarLogTime(){
        return virtLogging.getKeepHarLogTime();
    }

    public boolean getRemoveOldHarLogsEnabled(){
        return virtLogging.isRemoveOldHarLogsEnabled();
    }

    public String getKeepHarLogUnit(){
        return virtLogging.getKeepHarLogUnit();
    }

    /**
     * The audit-log and usage-data retention values all come from the virtServer section.
     */
    public boolean isRemoveOldAuditLogs(){
        return this.virtServer.isRemoveOldAuditLogs();
    }

    public int getKeepAuditLogTime(){
        return this.virtServer.getKeepAuditLogTime();
    }

    public String getKeepAuditLogUnit(){
        return this.virtServer.getKeepAuditLogUnit();
    }

    public int getKeepUsageDataTime(){
        return this.virtServer.getKeepUsageDataTime();
    }

    public String getKeepUsageDataUnit(){
        return this.virtServer.getKeepUsageDataUnit();
    }

    public int getMaxActivityLog() {
        return this.virtServer.getMaxActivityLog();
    }

    public SynchronizationConfiguration getSynchronizationConfiguration() {
        return serverSynchronization;
    }

    public void setSynchronizationConfiguration(SynchronizationConfiguration serverSynchronization) {
        this.serverSynchronization = serverSynchronization;
    }

    public VirtSecurityConfiguration getVirtSecurityConfiguration() {
        return securityConfig;
    }

    public void setVirtSecurityConfiguration(VirtSecurityConfiguration securityConfig) {
        this.securityConfig = securityConfig;
    }

    public DatabaseDataSourceFactory getDatabase() {
        return this.database;
    }

    public DatabaseDataSourceFactory getUsersDatabase() {
        return usersDatabase;
    }

    public void setDatabase(DatabaseDataSourceFactory database) {
        this.database = database;
    }

    public void setUsersDatabase(DatabaseDataSourceFactory usersDatabase) {
        this.usersDatabase = usersDatabase;
    }

    public LdapSettings getLdapConfiguration() {
        return ldapConfiguration;
    }

    public void setLdapConfiguration(LdapSettings ldapConfiguration) {
        this.ldapConfiguration = ldapConfiguration;
    }

    /**
     * Inner class, so each instance belongs to a VirtServerConfiguration and can use its URL
     * constants and logger.
     */
    private class DatabaseDataSourceFactory extends DataSourceFactory {

        public DatabaseDataSourceFactory() {
            super();
        }

        /**
         * Supplies defaults for the driver class and URL, but only fills a value the base
         * constructor left null.
         */
        public DatabaseDataSourceFactory(String driverClass, String url) {
            super();

            if (super.getDriverClass() == null) {
                super.setDriverClass(driverClass);
            }

            if (super.getUrl() == null) {
                // Calls the base setter directly, so this default skips the rewrite in the
                // override below; the users default already carries the appended parameters.
                super.setUrl(url);
            }
        }

        @JsonProperty
        @Override
        public void setUrl(String url) {
            // For example, "jdbc:h2:mem:x;MVCC=FALSE" becomes "jdbc:h2:mem:x;" and logs a warning.
            if (url.contains(MVCC_PARAM)) {
                url = url.replace(MVCC_PARAM, "");
                String unsupportedParamMessage = String.format(UNSUPPORTED_PARAM_MESSAGE, MVCC_PARAM);
                LOG.warn(unsupportedParamMessage);
            }
            // Checks for the whole parameter pair, so a URL holding only MV_STORE=FALSE still gets
            // the pair appended; URLs that do not start with jdbc:h2: pass through unchanged.
            if (url.startsWith("jdbc:h2:") && !url.contains(MV_STORE_PARAMS)) {
                // Adds a separator only when one is missing, so the example above ends as
                // "jdbc:h2:mem:x;MV_STORE=FALSE;IGNORECASE=TRUE".
                url = url.endsWith(";") ? url + MV_STORE_PARAMS : url + ";" + MV_STORE_PARAMS;
            }

            super.setUrl(url);
        }
    }
}
