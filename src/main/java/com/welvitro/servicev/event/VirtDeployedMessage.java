/*
 * Immutable event announcing that a virt has been deployed. It holds the virt name, deploy time,
 * deployment ID, user, extra text, remote host and result, plus a distributed flag. All fields are
 * final and can only be read through getters. Here the full constructor comes first, and the
 * shorter one below sets distributed to true.
 */
package com.welvitro.servicev.event;

import com.welvitro.servicev.core.model.AuditLog;

import java.time.Instant;

public class VirtDeployedMessage implements SvpMessage {
	private final String virtName;
	private final Instant deployedTime;
	private final long deploymentID;
	private final String userID;
	private final String extraInformation;
	private final String remoteHost;
	private final AuditLog.ActivityResult result;
	private final boolean distributed;

	public VirtDeployedMessage(String virtName, Instant deployedTime, long deploymentID,
							   String userID, String extraInformation, String remoteHost,
							   AuditLog.ActivityResult result, boolean distributed) {
		this.virtName = virtName;
		this.deployedTime = deployedTime;
		this.deploymentID = deploymentID;
		this.userID = userID;
		this.extraInformation = extraInformation;
		this.remoteHost = remoteHost;
		this.result = result;
		this.distributed = distributed;
	}

	/**
	 * Delegates to the full constructor above with distributed set to true.
	 */
	public VirtDeployedMessage(String virtName, Instant deployedTime, long deploymentID,
							   String userID, String extraInformation, String remoteHost, AuditLog.ActivityResult result) {
		this(virtName, deployedTime, deploymentID, userID, extraInformation, remoteHost, result, true);
	}

	public String getVirtName() {
		return virtName;
	}

	public Instant getDeployedTime() {
		return deployedTime;
	}

	public long getDeploymentID() {
		return deploymentID;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public String getExtraInformation() {
		return extraInformation;
	}

	public String getUserID() {
		return userID;
	}

	public AuditLog.ActivityResult getResult() {
		return result;
	}

	public boolean isDistributed() {
		return distributed;
	}
}
