package com.welvitro.servicev.event;

/**
 * Notifies objects of new Virtualized Service Application started on remote
 * agent
 * 
 */
public class SvpOnRemoteVirtStartMessage implements SvpMessage {

	private final String virtID;

	public SvpOnRemoteVirtStartMessage(String virtID) {
		this.virtID = virtID;
	}

	public String getVirtID() {
		return virtID;
	}
}
