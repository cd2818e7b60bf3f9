/*
 * Holds the "virtServer" configuration section as bound by Jackson: activity and transaction log
 * limits, SSL settings, usage tracking, a usage server URL, and time/unit pairs for audit log and
 * usage data retention. Initializers give defaults for absent keys: tracking on and 90 "Days" for
 * both retentions, while int fields without one fall to 0 and object fields to null. Two keys
 * remain only so that older configurations still load: contextPath is dropped with a warning, and
 * maxActivityLog is stored but warns each time it is set.
 */
package com.welvitro.virtserver.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.logging.log4j.LogManager;

public class VirtServerSettings
{
    /**
     * No initializer, so 0 when the key is absent.
     */
    @JsonProperty("maxActivityLog")
    private int maxActivityLog;

    @JsonProperty("maxTransactionLog")
    private int maxTransactionLog;

    @JsonProperty("virtSSL")
    private VirtSSLSettings virtSSLSettings;

    @Deprecated
    private String password;

    @JsonProperty("trackVirtUsage")
    private boolean trackingUsage = true;

    /**
     * Read together with keepUsageDataUnit; the unit is a free string and is not checked here.
     */
    @JsonProperty("keepUsageDataTime")
    private int keepUsageDataTime = 90;

    @JsonProperty("removeOldAuditLogs")
    private boolean removeOldAuditLogs = true;

    /**
     * Read together with keepAuditLogUnit, giving 90 "Days" by default.
     */
    @JsonProperty("keepAuditLogTime")
    private int keepAuditLogTime = 90;

    @JsonProperty("keepAuditLogUnit")
    private String keepAuditLogUnit = "Days";

    @JsonProperty("keepUsageDataUnit")
    private String keepUsageDataUnit = "Days";

    /**
     * Null when the key is absent.
     */
    @JsonProperty("usageServerUrl")
    private String usageServerUrl;

    public String getUsageServerUrl()
    {
        return usageServerUrl;
    }

    public void setUsageServerUrl(String usageServerUrl)
    {
        this.usageServerUrl = usageServerUrl;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public VirtSSLSettings getVirtSSL()
    {
        return virtSSLSettings;
    }

    public void setVirtSSL( VirtSSLSettings virtSSLSettings )
    {
        this.virtSSLSettings = virtSSLSettings;
    }

    public int getMaxTransactionLog()
    {
        return maxTransactionLog;
    }

    public void setMaxTransactionLog(int maxTransactionLog)
    {
        this.maxTransactionLog = maxTransactionLog;
    }

    public boolean isTrackingUsage()
    {
        return trackingUsage;
    }

    public void setTrackingUsage(boolean trackingUsage)
    {
        this.trackingUsage = trackingUsage;
    }

    public int getKeepUsageDataTime()
    {
        return keepUsageDataTime;
    }

    public void setKeepUsageDataTime(int keepUsageDataTime)
    {
        this.keepUsageDataTime = keepUsageDataTime;
    }

    public void setRemoveOldAuditLogs( boolean removeOldAuditLogs )
    {
        this.removeOldAuditLogs = removeOldAuditLogs;
    }

    public boolean isRemoveOldAuditLogs()
    {
        return removeOldAuditLogs;
    }

    public int getKeepAuditLogTime()
    {
        return keepAuditLogTime;
    }

    public void setKeepAuditLogTime( int keepAuditLogTime )
    {
        this.keepAuditLogTime = keepAuditLogTime;
    }

    public String getKeepAuditLogUnit()
    {
        return keepAuditLogUnit;
    }

    public void setKeepAuditLogUnit(String keepAuditLogUnit)
    {
        this.keepAuditLogUnit = keepAuditLogUnit;
    }

    public void setKeepUsageDataUnit(String keepUsageDataUnit)
    {
        this.keepUsageDataUnit = keepUsageDataUnit;
    }

    public String getKeepUsageDataUnit()
    {
        return keepUsageDataUnit;
    }

    /**
     * There is no getter and no field, so the value is thrown away and only a warning is logged
     * each time the key is bound.
     */
    @JsonProperty("contextPath")
    public void setContextPath( String ignored )
    {
        LogManager.getLogger( VirtServerSettings.class )
                .warn( "virtServer.contextPath configuration option has been deprecated and should not be used." );
    }

    public int getMaxActivityLog()
    {
        return maxActivityLog;
    }

    /**
     * The warning is logged on every call, deserialization included, yet the value is still stored
     * and returned by getMaxActivityLog.
     */
    public void setMaxActivityLog( int maxActivityLog )
    {
        LogManager.getLogger( VirtServerSettings.class )
                .warn( "The virtServer.maxActivityLog configuration option is no longer used and can be removed." );

        this.maxActivityLog = maxActivityLog;
    }
}
