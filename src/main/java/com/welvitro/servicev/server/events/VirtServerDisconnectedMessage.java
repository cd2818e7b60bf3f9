package com.welvitro.servicev.server.events;

import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.event.SvpMessage;

/**
 * Posted when the desktop loses or drops its connection to a VirtServer.
 */
public class VirtServerDisconnectedMessage implements SvpMessage {
	private final VirtServerItem virtServerItem;

	public VirtServerDisconnectedMessage(VirtServerItem virtServerItem) {
		this.virtServerItem = virtServerItem;
	}

	public VirtServerItem getVirtServerItem() {
		return virtServerItem;
	}
}
