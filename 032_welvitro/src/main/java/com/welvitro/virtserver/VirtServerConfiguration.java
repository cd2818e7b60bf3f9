/*
 * Holds the server's Dropwizard configuration, with sections for server settings, log settings,
 * database and synchronization, each bound by Jackson and given a default instance when its key is
 * absent. Most accessors below pass straight through to the nested virtServerSettings or
 * virtLogSettings objects. The nested database factory changes H2 JDBC URLs before handing them to
 * Dropwizard, adding a fixed flag string.
 */
package com.welvitro.virtserver;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.virtserver.config.VirtLogSettings;
import com.welvitro.virtserver.config.VirtServerSettings;
import com.welvitro.virtserver.message.configuration.SynchronizationConfiguration;

import io.dropwizard.Configuration;
import io.dropwizard.db.DataSourceFactory;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

public class VirtServerConfiguration extends Configuration
{
    /**
     * Appended to H2 URLs by DatabaseDataSourceFactory.setUrl and checked as one exact substring,
     * so a URL holding the same flags in another order gets them appended again.
     */
    public static final String DATABASE_FLAGS_FOR_BACKWARD_COMPATIBILITY = "MV_STORE=FALSE;MVCC=FALSE";

    @Valid
    @NotNull
    private VirtServerSettings virtServerSettings = new VirtServerSettings();

    @Valid
    @NotNull
    @JsonProperty("virtLogging")
    private VirtLogSettings virtLogSettings = new VirtLogSettings();

    @Valid
    @NotNull
    @JsonProperty("database")
    private DatabaseDataSourceFactory databaseSettings = new DatabaseDataSourceFactory();

    @Valid
    @NotNull
    @JsonProperty("serverSynchronization")
    private SynchronizationConfiguration synchronizationSettings = new SynchronizationConfiguration();

    @JsonProperty("database")
    public DataSourceFactory getDataSourceFactory()
    {
        return databaseSettings;
    }

    @JsonProperty("virtServer")
    public VirtServerSettings getVirtServer()
    {
        return virtServerSettings;
    }

    @JsonProperty("virtServer")
    public void setVirtServer(VirtServerSettings virtServerSettings)
    {
        this.virtServerSettings = virtServerSettings;
    }

    public VirtLogSettings getVirtLogSettings()
    {
        return virtLogSettings;
    }

    public void setVirtLogSettings(VirtLogSettings virtLogSettings)
    {
        this.virtLogSettings = virtLogSettings;
    }

    /**
     * These pass-through getters need virtServerSettings to be non-null, so setVirtServer must not
     * be given null.
     */
    public int getMaxTransactionLog()
    {
        return virtServerSettings.getMaxTransactionLog();
    }

    public boolean isTrackingUsage()
    {
        return virtServerSettings.isTrackingUsage();
    }

    /**
     * HAR log retention comes from virtLogSettings, while audit and usage-data retention below
     * come from virtServerSettings.
     */
    public int getKeepHarLogTime()
    {
        return virtLogSettings.getKeepHarLogTime();
    }

    public boolean getRemoveOldHarLogsEnabled()
    {
        return virtLogSettings.isRemoveOldHarLogsEnabled();
    }

    public String getKeepHarLogUnit()
    {
        return virtLogSettings.getKeepHarLogUnit();
    }

    public boolean isRemoveOldAuditLogs()
    {
        return virtServerSettings.isRemoveOldAuditLogs();
    }

    public int getKeepAuditLogTime()
    {
        return virtServerSettings.getKeepAuditLogTime();
    }

    public String getKeepAuditLogUnit()
    {
        return virtServerSettings.getKeepAuditLogUnit();
    }

    public int getKeepUsageDataTime()
    {
        return virtServerSettings.getKeepUsageDataTime();
    }

    public String getKeepUsageDataUnit()
    {
        return virtServerSettings.getKeepUsageDataUnit();
    }

    public int getMaxActivityLog()
    {
        return virtServerSettings.getMaxActivityLog();
    }

    public SynchronizationConfiguration getSynchronizationConfiguration()
    {
        return synchronizationSettings;
    }

    public void setSynchronizationConfiguration( SynchronizationConfiguration synchronizationSettings )
    {
        this.synchronizationSettings = synchronizationSettings;
    }

    public class DatabaseDataSourceFactory extends DataSourceFactory
    {
        @Override
        @JsonProperty
        public void setUrl(String url)
        {
            // Example: "jdbc:h2:~/virt" becomes "jdbc:h2:~/virt;MV_STORE=FALSE;MVCC=FALSE", and
            // "jdbc:h2:mem:x;" gets the flags without a second semicolon; non-H2 URLs pass through
            // unchanged, and url must be non-null.
            if (url.startsWith("jdbc:h2:") && !url.contains( DATABASE_FLAGS_FOR_BACKWARD_COMPATIBILITY ))
            {
                url = url.endsWith(";") ? url + DATABASE_FLAGS_FOR_BACKWARD_COMPATIBILITY: url + ";" + DATABASE_FLAGS_FOR_BACKWARD_COMPATIBILITY;
            }
            super.setUrl(url);
        }
    }
}
