/*
 * Event pairing a VirtRequest with the VirtRunner that received it; both references are stored as
 * given.
 */
package com.welvitro.servicev.event;

import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.VirtRequest;

public class SvpOnRequestMessage implements SvpMessage {
	final VirtRunner virtRunner;
	final VirtRequest request;

	public SvpOnRequestMessage(VirtRunner virtRunner, VirtRequest request) {
		this.virtRunner = virtRunner;
		this.request = request;
	}

	public VirtRunner getVirtRunner() {
		return virtRunner;
	}

	public VirtRequest getVirtRequest() {
		return request;
	}
}
