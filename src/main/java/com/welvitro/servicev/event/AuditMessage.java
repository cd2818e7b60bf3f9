/*
 * Immutable audit event carrying a virt name, timestamp, remote host, user ID, deployment ID,
 * extra text, activity type and result. The two short constructors serve audits that have no virt
 * or deployment context. They fill the name, host and user with empty strings, set the deployment
 * ID to 0 and stamp the current time. One of them also assumes SUCCESS as the result.
 */
package com.welvitro.servicev.event;

import com.welvitro.servicev.core.model.AuditLog;

import java.time.Instant;

public class AuditMessage implements SvpMessage {

	private final String virtName;
	private final Instant time;
	private final String remoteHost;
	private final String userID;
	private final long deploymentID;
	private final String extraInformation;
	private final AuditLog.ActivityType type;
	private final AuditLog.ActivityResult result;

	/**
	 * Records a successful activity: the result is fixed to SUCCESS and the time is taken when the
	 * object is created.
	 */
	public AuditMessage(AuditLog.ActivityType type, String extraInformation) {
		this("", Instant.now(), "", "", 0, extraInformation, type, AuditLog.ActivityResult.SUCCESS);
	}

	/**
	 * Same defaults as above, but the caller supplies the result, for example to record a failure.
	 */
	public AuditMessage(AuditLog.ActivityType type, String extraInformation, AuditLog.ActivityResult result) {
		this("", Instant.now(), "", "", 0, extraInformation, type, result);
	}

	public AuditMessage(String virtName, Instant time, String remoteHost, String userID, long deploymentID,
						String extraInformation, AuditLog.ActivityType type, AuditLog.ActivityResult result) {
		this.virtName = virtName;
		this.time = time;
		this.remoteHost = remoteHost;
		this.userID = userID;
		this.deploymentID = deploymentID;
		this.extraInformation = extraInformation;
		this.type = type;
		this.result = result;
	}

	public String getVirtName() {
		return virtName;
	}

	public Instant getTime() {
		return time;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public String getUserID() {
		return userID;
	}

	public long getDeploymentID() {
		return deploymentID;
	}

	public String getExtraInformation() {
		return extraInformation;
	}

	public AuditLog.ActivityResult getResult() {
		return result;
	}

	public AuditLog.ActivityType getType() {
		return type;
	}
}
