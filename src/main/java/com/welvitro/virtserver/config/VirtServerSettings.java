/*
 * Holds server settings that Jackson binds from the JSON keys named in the @JsonProperty
 * annotations. Fields with initializers keep those defaults when their key is absent. Those
 * defaults turn on usage tracking and audit-log removal, each with 90 "Days" of retention. Most
 * members are plain getters and setters. Two setters, contextPath and maxActivityLog, log a Log4j
 * warning whenever they are called.
 */
package com.welvitro.virtserver.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.logging.log4j.LogManager;

public class VirtServerSettings {
	
	@Deprecated
	private String password;
	@JsonProperty("maxActivityLog")
	private int maxActivityLog;
	@JsonProperty("maxTransactionLog")
	private int maxTransactionLog;
	
	@JsonProperty("virtSSL")
	private VirtSSLSettings virtSSL;
	/**
	 * The JSON key is "trackVirtUsage", not the field name, so configuration files must use that
	 * key to turn tracking off.
	 */
	@JsonProperty("trackVirtUsage")
	private boolean trackingUsage = true; //on default
	/**
	 * Read together with keepUsageDataUnit below: 90 with "Days" is the default retention pair.
	 */
	@JsonProperty("keepUsageDataTime")
	private int keepUsageDataTime = 90; // 90 days default
	
	@JsonProperty("removeOldAuditLogs")
	private boolean removeOldAuditLogs = true; //on default
	/**
	 * Paired with keepAuditLogUnit; both defaults apply only when the keys are missing from the
	 * configuration.
	 */
	@JsonProperty("keepAuditLogTime")
	private int keepAuditLogTime = 90; // 90 days default
	@JsonProperty("keepAuditLogUnit")
	private String keepAuditLogUnit = "Days";
	@JsonProperty("keepUsageDataUnit")
	private String keepUsageDataUnit = "Days";
	
	@JsonProperty("usageServerUrl")
	private String usageServerUrl;

	public String getUsageServerUrl() {
		return usageServerUrl;
	}

	public void setUsageServerUrl(String usageServerUrl) {
		this.usageServerUrl = usageServerUrl;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public VirtSSLSettings getVirtSSL() {
		return this.virtSSL;
	}

	public void setVirtSSL(VirtSSLSettings virtSSL) {
		this.virtSSL = virtSSL;
	}
	
	public int getMaxTransactionLog() {
		return maxTransactionLog;
	}

	public void setMaxTransactionLog(int maxTransactionLog) {
		this.maxTransactionLog = maxTransactionLog;
	}	

	public boolean isTrackingUsage() {
		return trackingUsage;
	}

	public void setTrackingUsage(boolean trackingUsage) {
		this.trackingUsage = trackingUsage;
	}

	public int getKeepUsageDataTime() {
		return keepUsageDataTime;
	}

	public void setKeepUsageDataTime(int keepUsageDataTime) {
		this.keepUsageDataTime = keepUsageDataTime;
	}

	public void setRemoveOldAuditLogs(boolean removeOldAuditLogs) {this.removeOldAuditLogs = removeOldAuditLogs;}

	public boolean isRemoveOldAuditLogs() {return this.removeOldAuditLogs;}

	public int getKeepAuditLogTime() {return this.keepAuditLogTime;}

	public void setKeepAuditLogTime(int keepAuditLogTime) {this.keepAuditLogTime = keepAuditLogTime;}

	public String getKeepAuditLogUnit() {
		return keepAuditLogUnit;
	}

	public void setKeepAuditLogUnit(String keepAuditLogUnit) {
		this.keepAuditLogUnit = keepAuditLogUnit;
	}

	public void setKeepUsageDataUnit(String keepUsageDataUnit) {this.keepUsageDataUnit = keepUsageDataUnit;}

	public String getKeepUsageDataUnit() {return this.keepUsageDataUnit;}

	/**
	 * Accepts the contextPath key so it is still consumed during binding, but the value is
	 * discarded and only a warning is logged; there is no field or getter for it.
	 */
	@JsonProperty("contextPath")
	public void setContextPath(String notUsed) {
		LogManager.getLogger(VirtServerSettings.class).warn("virtServer.contextPath configuration option has been deprecated and should not be used.");
	}

	public int getMaxActivityLog() {
		return maxActivityLog;
	}

	/**
	 * Unlike contextPath, the value is still stored, so getMaxActivityLog returns what was
	 * configured even though each call here logs a warning.
	 */
	public void setMaxActivityLog(int maxActivityLog) {
		LogManager.getLogger(VirtServerSettings.class).warn("The virtServer.maxActivityLog configuration option is no longer used and can be removed.");
		this.maxActivityLog = maxActivityLog;
	}

}
