package com.welvitro.servicev.event;

import com.welvitro.servicev.core.virt.RemoteVirtItem;

/**
 * Posted in the desktop once a virt deployed on a VirtServer has been started from here.
 */
public class RemoteVirtStartMessage implements SvpMessage {
	private final RemoteVirtItem remoteVirtItem;

	public RemoteVirtStartMessage(RemoteVirtItem remoteVirtItem) {
		this.remoteVirtItem = remoteVirtItem;
	}

	public RemoteVirtItem getRemoteVirtItem() {
		return remoteVirtItem;
	}
}
