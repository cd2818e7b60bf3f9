package com.welvitro.servicev.server.events;

import com.welvitro.servicev.event.SvpMessage;

/**
 * Posted when the desktop has logged in to a VirtServer; the server is given by its URL.
 */
public class VirtServerLoggedInMessage implements SvpMessage {
	private final String server;

	public VirtServerLoggedInMessage(String server) {
		this.server = server;
	}

	public String getServer() {
		return server;
	}
}
