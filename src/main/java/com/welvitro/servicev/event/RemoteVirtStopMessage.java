package com.welvitro.servicev.event;

import com.welvitro.servicev.core.virt.RemoteVirtItem;

/**
 * Posted in the desktop once a virt deployed on a VirtServer has been stopped from here.
 */
public class RemoteVirtStopMessage implements SvpMessage {
	private final RemoteVirtItem remoteVirtItem;

	public RemoteVirtStopMessage(RemoteVirtItem remoteVirtItem) {
		this.remoteVirtItem = remoteVirtItem;
	}

	public RemoteVirtItem getRemoteVirtItem() {
		return remoteVirtItem;
	}
}
