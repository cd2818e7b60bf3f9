package com.welvitro.servicev.event;

import com.welvitro.servicev.core.virt.RemoteVirtItem;

/**
 * Posted when an HTTP virt deployed on a VirtServer is selected in the desktop.
 */
public class HttpRemoteVirtSelectedMessage implements SvpMessage {
	private final RemoteVirtItem remoteVirtItem;

	public HttpRemoteVirtSelectedMessage(RemoteVirtItem remoteVirtItem) {
		this.remoteVirtItem = remoteVirtItem;
	}

	public RemoteVirtItem getRemoteVirtItem() {
		return remoteVirtItem;
	}
}
